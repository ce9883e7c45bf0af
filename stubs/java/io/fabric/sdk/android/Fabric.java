/*
 * Stand-in for Fabric (the set-up of a crash-reporting service that needs Google's servers):
 * with() only logs which kits were started; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "with " + kit.getClass().getSimpleName());
        }
        return new Fabric();
    }
}
