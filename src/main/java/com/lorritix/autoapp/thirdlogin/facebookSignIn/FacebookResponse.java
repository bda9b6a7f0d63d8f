/*
 * Callbacks reporting Facebook sign-in failure, success, and the fetched profile.
 */
package com.lorritix.autoapp.thirdlogin.facebookSignIn;

public interface FacebookResponse {
	void onFbSignInFail();

	void onFbSignInSuccess();

	void onFbProfileReceived(FacebookUser facebookUser);
}
