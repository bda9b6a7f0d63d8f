package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps' MapsInitializer (the served maps 17+ is AndroidX-based and needs
 * Google Play services). The stand-in maps need no setup, so there is nothing to do.
 */
public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
