/*
 * Wraps the YouTube player fragment so that one factory call stores a video id and the caller's
 * listeners, then starts initialization with itself as the callback. On success it attaches the
 * stored listeners to the player, keeps the player in a field, and loads and plays the video
 * unless the player state was restored; on failure it shows the error and forwards it. The stored
 * player is paused when the fragment is hidden or marked not visible, and paused then released
 * when its view is destroyed or stop is called while it is playing. Every player call outside the
 * callbacks sits in a catch that ignores exceptions.
 */
package com.lorritix.autoapp.ui.fragment;

import android.util.Log;

import com.lorritix.autoapp.util.ToastUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class MyYouTubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

    /**
     * Default id, replaced by newInstance before initialization; loadVideo uses whatever value is
     * set when the player arrives.
     */
    private String videoId = "qNggvk8QtaY";
    private YouTubePlayer.PlaybackEventListener playbackEventListener;
    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener;
    private CustYouTubeInitializedListener initializedListener;
    private YouTubePlayer player;

    private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

    private YouTubePlayer.OnFullscreenListener onFullscreenListener;

    public MyYouTubeFragment() {
        // Required empty public constructor
    }


    /**
     * The setters run before initialize so the fields are in place when onInitializationSuccess
     * reads them. Any listener may be null: the custom one is checked, the others are passed to
     * the player as given.
     */
    public static MyYouTubeFragment newInstance(String videoId,
                                                       CustYouTubeInitializedListener initializationListener,
                                                       YouTubePlayer.PlaybackEventListener playbackEventListener,
                                                       YouTubePlayer.PlayerStateChangeListener playerStateChangeListener,
                                                       YouTubePlayer.OnFullscreenListener onFullscreenListener) {
        MyYouTubeFragment playerYouTubeFrag = new MyYouTubeFragment();
        playerYouTubeFrag.setVideoId(videoId);
        playerYouTubeFrag.setPlaybackEventListener(playbackEventListener);
        playerYouTubeFrag.setPlayerStateChangeListener(playerStateChangeListener);
        playerYouTubeFrag.setInitializedListener(initializationListener);
        playerYouTubeFrag.setOnFullscreenListener(onFullscreenListener);
        playerYouTubeFrag.initialize(API_KEY, playerYouTubeFrag);
        return playerYouTubeFrag;
    }


    private void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setPlaybackEventListener(YouTubePlayer.PlaybackEventListener playbackEventListener) {
        this.playbackEventListener = playbackEventListener;
    }

    public void setPlayerStateChangeListener(YouTubePlayer.PlayerStateChangeListener playerStateChangeListener) {
        this.playerStateChangeListener = playerStateChangeListener;
    }

    public void setInitializedListener(CustYouTubeInitializedListener initializedListener) {
        this.initializedListener = initializedListener;
    }

    public void setOnFullscreenListener(YouTubePlayer.OnFullscreenListener onFullscreenListener) {
        this.onFullscreenListener = onFullscreenListener;
    }

    /**
     * Acts only when the player is playing: it pauses and then releases it, and any exception is
     * swallowed.
     */
    public void stop() {
        try {
            if (this.player != null) {
                if (this.player.isPlaying()) {
                    this.player.pause();
                    this.player.release();
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Has no effect before initialization succeeds, while player is still null.
     */
    public void setFullScreen(boolean isFull) {
        try {
            if (this.player != null) {
                player.setFullscreen(isFull);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (this.player != null) {
                if (this.player.isPlaying()) {
                    this.player.pause();
                    this.player.release();
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            try {
                if (this.player != null) {
                    if (this.player.isPlaying()) {
                        this.player.pause();
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it; only a change to not visible pauses the
        // player.
        if (!this.getUserVisibleHint()) {
            try {
                if (this.player != null) {
                    if (this.player.isPlaying()) {
                        this.player.pause();
                    }
                }
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // A recoverable error shows the library's error dialog with request code 1 plus a toast of
        // the result; any other error toasts a fixed message.
        if (result.isUserRecoverableError()) {
            result.getErrorDialog(getActivity(), 1).show();
            ToastUtil.showMessage(result.toString());
            Log.e("YouTube", "[Recoverable] Reason : " + result.toString());
        } else {
            String errorMessage = "Video couldnt load";
            ToastUtil.showMessage(errorMessage);
            Log.e("YouTube", "[Unrecoverable] Reason : " + result.toString() + " Message: " + errorMessage);
        }

        // The custom listener hears about the failure after the messages, in both cases.
        if (this.initializedListener != null) {
            this.initializedListener.initializedFail(provider, result);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer youTubePlayer,
                                        boolean wasRestored) {
        // The custom listener receives the player before the stored listeners are attached to it.
        if (this.initializedListener != null) {
            this.initializedListener.initializationSuccess(provider, youTubePlayer, wasRestored);
        }
        youTubePlayer.setPlayerStateChangeListener(this.playerStateChangeListener);
        youTubePlayer.setPlaybackEventListener(this.playbackEventListener);
        youTubePlayer.setOnFullscreenListener(this.onFullscreenListener);
        this.player = youTubePlayer;

        // A restored player keeps its previous state, so the video is loaded and started only on a
        // fresh initialization.
        if (!wasRestored) {
            youTubePlayer.loadVideo(videoId);
            youTubePlayer.play();
        }
    }


    /**
     * Passes on to the caller the initialization outcome that this fragment itself receives as the
     * library's listener.
     */
    public interface CustYouTubeInitializedListener {
        void initializationSuccess(YouTubePlayer.Provider provider,
                                   YouTubePlayer youTubePlayer,
                                   boolean wasRestored);

        void initializedFail(YouTubePlayer.Provider provider,
                             YouTubeInitializationResult errorReason);
    }

}
