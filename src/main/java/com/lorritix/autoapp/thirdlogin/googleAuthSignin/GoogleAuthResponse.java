/*
 * Callbacks delivering a signed-in Google account's data, or reporting that sign-in failed.
 */
package com.lorritix.autoapp.thirdlogin.googleAuthSignin;

public interface GoogleAuthResponse {
    void onGoogleAuthSignIn(GoogleAuthUser googleAuthUser);

    void onGoogleAuthSignInFailed();
}
