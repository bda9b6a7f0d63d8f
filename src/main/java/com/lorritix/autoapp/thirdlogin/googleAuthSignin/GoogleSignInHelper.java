/*
 * Turns the result of the sign-in screen into a GoogleAuthUser for the listener, or into a failure
 * call. Results with any other request code are ignored, so a host can forward every result here.
 */
package com.lorritix.autoapp.thirdlogin.googleAuthSignin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Google sign-in results: the result of a sign-in screen started with RC_SIGN_IN carries the
 * account, handed to the listener as a GoogleAuthUser.
 */
public class GoogleSignInHelper {
    public static final int RC_SIGN_IN = 9001;
    private final GoogleAuthResponse listener;

    public GoogleSignInHelper(Activity activity, String serverClientId, GoogleAuthResponse listener) {
        // Only the listener is kept; the activity and serverClientId are not stored.
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // A result other than RESULT_OK counts as a failure without the intent being read; a null
        // account also fails.
        GoogleSignInAccount account = resultCode == Activity.RESULT_OK ? GoogleSignIn.getSignedInAccountFromIntent(data) : null;
        if (account == null) {
            listener.onGoogleAuthSignInFailed();
            return;
        }
        GoogleAuthUser user = new GoogleAuthUser();
        user.id = account.getId();
        // name and displayName both get the account's display name.
        user.name = account.getDisplayName();
        user.displayName = account.getDisplayName();
        user.email = account.getEmail();
        listener.onGoogleAuthSignIn(user);
    }
}
