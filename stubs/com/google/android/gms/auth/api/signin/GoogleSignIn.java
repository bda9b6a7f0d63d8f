package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.Arrays;

/**
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth 17+ is AndroidX-based). Plain
 * stand-in with no sign-in screen: the account of a sign-in result is the one the system property
 * autoapp.google.account names ("id|name|email"); null, a failed sign-in, when it is not set.
 */
public final class GoogleSignIn {

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getSignedInAccountFromIntent(Intent data) {
        String value = System.getProperty("autoapp.google.account");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] account = Arrays.copyOf(value.split("\\|", -1), 3);
        return new GoogleSignInAccount(account[0], account[1], account[2]);
    }
}
