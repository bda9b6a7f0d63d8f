package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' MapView (the served maps 17+ is AndroidX-based and needs Google Play
 * services). Plain stand-in: an empty view that renders nothing. onCreate makes its GoogleMap;
 * getMapAsync hands that map to the callback from the main looper, after onCreate if it is asked
 * before.
 */
public class MapView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
            for (OnMapReadyCallback callback : waiting) {
                getMapAsync(callback);
            }
            waiting.clear();
        }
    }

    /** The host's lifecycle, forwarded as the real MapView requires; the stand-in has nothing to start or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
