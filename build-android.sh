#!/usr/bin/env bash
# Android step of the Maven build (exec-maven-plugin, generate-sources), after
# dependency:copy-dependencies has put every AAR in target/aar-files/:
#   1. unzip each AAR, patch the aapt2-only forms in its res/ that aapt 1 rejects
#   2. each AAR's classes.jar + libs/*.jar -> target/classes (Maven never puts an AAR on a class path)
#   3. each AAR's assets/ (ThreeTenABP's TZDB.dat) -> target/merged-assets
#   4. aapt: resources.ap_ (resources.arsc + manifest + assets), R.java for the app and,
#      through --extra-packages, for each library package that has resources
#   5. Robolectric's com/android/tools/test_config.properties in target/test-classes
# Usage: build-android.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$(cd "$1" && pwd)
FW=$2
MAIN=$(cd "$(dirname "$0")" && pwd)/src/main
AARS=$T/aars
GEN=$T/generated-sources/r
ASSETS=$T/merged-assets
CFG=$T/test-classes/com/android/tools

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$AARS" "$GEN" "$ASSETS"
mkdir -p "$AARS" "$GEN" "$ASSETS" "$CFG" "$T/classes"

# 1. unzip (exit code 11 = "some listed member absent", normal)
for a in "$T"/aar-files/*.aar; do
  unzip -qo "$a" -d "$AARS/$(basename "$a" .aar)" \
    classes.jar 'libs/*' 'res/*' 'assets/*' AndroidManifest.xml R.txt 2>/dev/null || [ $? -eq 11 ]
done
find "$AARS" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$AARS" -path '*/res/*' ! -path '*/res/values*' -name '*.xml' -print0 \
  | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
res_args=(-S "$MAIN/res")   # first -S wins on conflicts: app first, AARs are overlays
pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  # 2. classes, 3. assets
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
  done
  [ -d "$d/assets" ] && cp -R "$d/assets/." "$ASSETS/"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] && pkgs+=("$(pkg_of "$d/AndroidManifest.xml")")
done

# 4. aapt 1 (Debian), against Debian's framework-res.apk
aapt package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$ASSETS" \
  -I "$FW" \
  -J "$GEN" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -F "$T/resources.ap_"

# 5. Robolectric binary-resources config (read from the test class path)
cat > "$CFG/test_config.properties" <<CFGEOF
android_merged_manifest=$MAIN/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ASSETS
android_custom_package=$(pkg_of "$MAIN/AndroidManifest.xml")
CFGEOF
