package com.mm.android.direct.intelbrasPad.utility;

import android.content.Context;
import android.content.res.Resources;

public class Configure {
    /**
     * The screen density; read before any init, so it starts from the system's.
     */
    public static float screenDensity = Resources.getSystem().getDisplayMetrics().density;

    /**
     * Call early: anything computed from screenDensity before this uses the system figure.
     */
    public static void init(Context context) {
        screenDensity = context.getResources().getDisplayMetrics().density;
    }
}
