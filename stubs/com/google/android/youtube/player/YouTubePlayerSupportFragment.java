package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served), as a
 * support Fragment. Plain stand-in: its view is an empty black frame. initialize() reports once
 * the view exists: a player (see StandInPlayer) on success, INVALID_API_KEY when the key is
 * empty. The player is released when the fragment is destroyed.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

    private String apiKey;
    private YouTubePlayer.OnInitializedListener pendingListener;
    private StandInPlayer player;

    @Override
    public void initialize(String apiKey, YouTubePlayer.OnInitializedListener listener) {
        this.apiKey = apiKey;
        this.pendingListener = listener;
        if (getView() != null) {
            deliver();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.setBackgroundColor(Color.BLACK);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    private void deliver() {
        YouTubePlayer.OnInitializedListener listener = pendingListener;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (apiKey == null || apiKey.length() == 0) {
            listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_API_KEY);
        } else {
            player = new StandInPlayer();
            listener.onInitializationSuccess(this, player, false);
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
