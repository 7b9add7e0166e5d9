#!/usr/bin/env bash
# ./run.sh test   installs what this machine lacks, starts the local Parse Server (stubs/parse-server),
#                 builds and runs the tests
# ./run.sh start  the same, then starts the app under Robolectric and prints its main screen
set -euo pipefail
cd "$(dirname "$0")"
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v mvn >/dev/null || need+=(maven)
command -v curl >/dev/null || need+=(curl)
if [ ${#need[@]} -gt 0 ]; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"
fi
stubs/parse-server/up.sh
trap stubs/parse-server/down.sh EXIT
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=AppLauncher -Drobolectric.logging=stdout ;;
  *) echo "usage: ./run.sh test|start" >&2; exit 2 ;;
esac
