package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served): why a
 * player could not be initialised. The stand-in fails only when no API key is given, which the
 * user cannot fix.
 */
public enum YouTubeInitializationResult {

    INVALID_API_KEY;

    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage(toString()).create();
    }
}
