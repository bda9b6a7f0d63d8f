package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' OnMapReadyCallback (the served maps 17+ is AndroidX-based and needs
 * Google Play services).
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
