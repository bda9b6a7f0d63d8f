package com.facebook.login;

import android.app.Activity;
import android.os.Handler;

import java.util.Arrays;

/**
 * Stand-in for the Facebook SDK's login (LoginManager and its login dialog). Plain stand-in: it
 * shows no dialog. logIn answers from the main looper with the account that the system property
 * autoapp.facebook.account names ("id|name|email"): success with the account's id as its access
 * token, or an error when the property is not set.
 */
public class LoginManager {

    public interface LoginCallback {
        void onSuccess(String accessToken);

        void onError(String message);
    }

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, final LoginCallback callback) {
        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] account = account();
                if (account == null) {
                    callback.onError("No Facebook account is signed in");
                } else {
                    callback.onSuccess(account[0]);
                }
            }
        });
    }

    /**
     * The account autoapp.facebook.account names as {id, name, email} (missing parts null), or
     * null when the property is not set.
     */
    public static String[] account() {
        String value = System.getProperty("autoapp.facebook.account");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return Arrays.copyOf(value.split("\\|", -1), 3);
    }
}
