/*
 * Listener callbacks fire synchronously inside the call that changes state. A non-empty id makes
 * loadVideo report onLoading, onLoaded, onVideoStarted and then onPlaying. A null or empty id
 * clears the video and reports NOT_PLAYABLE. play does nothing until a video has loaded.
 * setFullscreen reports only actual changes. release fires no listener, and a listener set later
 * hears nothing of earlier events.
 */
package com.google.android.youtube.player;

/**
 * Part of the stand-in for the YouTube Android Player API (not served): the YouTubePlayer that
 * YouTubePlayerSupportFragment hands out. Plain stand-in: it keeps the loaded video id and its
 * playing and fullscreen states and fires the listeners as they change, but plays nothing. Once
 * released, every call throws IllegalStateException.
 */
final class StandInPlayer implements YouTubePlayer {

    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private OnFullscreenListener fullscreenListener;
    private String videoId;
    private boolean playing;
    private boolean fullscreen;
    private boolean released;

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }

    @Override
    public boolean isPlaying() {
        checkNotReleased();
        return playing;
    }

    @Override
    public void loadVideo(String videoId) {
        checkNotReleased();
        playing = false;
        if (videoId == null || videoId.length() == 0) {
            this.videoId = null;
            if (stateListener != null) {
                stateListener.onError(ErrorReason.NOT_PLAYABLE);
            }
            return;
        }
        this.videoId = videoId;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
        // A loaded video starts at once.
        playing = true;
        if (stateListener != null) {
            stateListener.onVideoStarted();
        }
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
    }

    @Override
    public void play() {
        checkNotReleased();
        if (videoId != null && !playing) {
            playing = true;
            if (playbackListener != null) {
                playbackListener.onPlaying();
            }
        }
    }

    @Override
    public void pause() {
        checkNotReleased();
        if (playing) {
            playing = false;
            if (playbackListener != null) {
                playbackListener.onPaused();
            }
        }
    }

    @Override
    public void release() {
        released = true;
        playing = false;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        checkNotReleased();
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        checkNotReleased();
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        checkNotReleased();
        playbackListener = listener;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        checkNotReleased();
        fullscreenListener = listener;
    }
}
