package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' MarkerOptions (the served maps 17+ is AndroidX-based and needs Google
 * Play services): where a marker goes. The stand-in GoogleMap keeps the options it is given.
 */
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
