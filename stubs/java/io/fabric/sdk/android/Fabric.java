/*
 * Stand-in for Fabric, a vendor's crash-reporting cloud that cannot be reached here: starting its
 * kits only logs them, so onCreate runs on.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public final class Fabric {
    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", "kit " + kit.getClass().getSimpleName() + " stands in: nothing is reported");
        }
    }
}
