package com.lorritix.autoapp.thirdlogin.facebookSignIn;

import android.app.Activity;
import android.content.Intent;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

/**
 * Facebook sign-in: logs in, then asks the Graph API for the given profile fields and hands them
 * to the listener as a FacebookUser.
 */
public class FacebookHelper {
    private final String fields;
    private final FacebookResponse listener;

    public FacebookHelper(Activity activity, String fields, FacebookResponse listener) {
        this.fields = fields;
        this.listener = listener;
    }

    public void performSignIn(Activity activity) {
        LoginManager.getInstance().logIn(activity, new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String accessToken) {
                listener.onFbSignInSuccess();
                requestProfile(accessToken);
            }

            @Override
            public void onError(String message) {
                listener.onFbSignInFail();
            }
        });
    }

    private void requestProfile(String accessToken) {
        GraphRequest.executeMeRequest(accessToken, fields, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object) {
                if (object == null) {
                    listener.onFbSignInFail();
                    return;
                }
                FacebookUser user = new FacebookUser();
                user.facebookID = object.optString("id", null);
                user.name = object.optString("name", null);
                user.email = object.optString("email", null);
                user.response = object;
                listener.onFbProfileReceived(user);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login stand-in shows no login screen, so no activity result belongs to it.
    }
}
