package com.syretix.weif.oaid;

import android.content.Context;
import android.util.Log;

/**
 * The device's advertising id (OAID). It comes from the vendor's OAID service, which this build
 * does not bundle, so no OAID is known.
 */
public class OaidHelper {
    public static void init(Context context) {
        Log.d("OaidHelper", "init: no OAID service");
    }

    public static String getOaid() {
        return null;
    }
}
