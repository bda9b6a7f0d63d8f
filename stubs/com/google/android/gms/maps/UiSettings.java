package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (the served maps 17+ is AndroidX-based and needs Google
 * Play services). Plain stand-in: it keeps the settings; the map shows no controls.
 */
public final class UiSettings {

    private boolean zoomControlsEnabled;
    private boolean mapToolbarEnabled;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
