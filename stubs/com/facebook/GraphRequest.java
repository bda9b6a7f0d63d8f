package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Graph API request for the signed-in user ("me"). Plain
 * stand-in: it answers from the main looper with the asked-for fields, of id, name and email, of
 * the account the LoginManager stand-in signs in (autoapp.facebook.account); null when the access
 * token is not that account's.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object);
    }

    private static final List<String> KEYS = Arrays.asList("id", "name", "email");

    public static void executeMeRequest(final String accessToken, final String fields,
                                        final GraphJSONObjectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String[] account = LoginManager.account();
                if (account == null || !account[0].equals(accessToken)) {
                    callback.onCompleted(null);
                    return;
                }
                JSONObject object = new JSONObject();
                try {
                    for (String field : fields.split(",")) {
                        int i = KEYS.indexOf(field.trim());
                        if (i >= 0 && account[i] != null && !account[i].isEmpty()) {
                            object.put(KEYS.get(i), account[i]);
                        }
                    }
                } catch (JSONException e) {
                    object = null;
                }
                callback.onCompleted(object);
            }
        });
    }
}
