/*
 * Callbacks reporting the person from a Google sign-in, or its failure.
 */
package com.lorritix.autoapp.thirdlogin.googleSignIn;

public interface GoogleResponseListener {
    void onGSignInSuccess(GooglePerson person);

    void onGSignInFail();
}
