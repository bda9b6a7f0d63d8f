package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;

/**
 * Stand-in for the Google+ sign-in (a Google API client with the Plus people and account APIs;
 * play-services-plus is not served). Plain stand-in: connect answers from the main looper with the
 * account that the system property autoapp.google.account names ("id|name|email"), as a Person and
 * the account's e-mail, and fails when the property is not set. disconnect drops an answer not yet
 * given.
 */
public class PlusClient {

    public interface ConnectionCallbacks {
        void onConnected(Person person, String accountName);

        void onConnectionFailed();
    }

    private final Handler handler;
    private final ConnectionCallbacks callbacks;

    public PlusClient(Context context, ConnectionCallbacks callbacks) {
        this.handler = new Handler(context.getMainLooper());
        this.callbacks = callbacks;
    }

    public void connect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String value = System.getProperty("autoapp.google.account");
                if (value == null || value.trim().isEmpty()) {
                    callbacks.onConnectionFailed();
                    return;
                }
                String[] account = Arrays.copyOf(value.split("\\|", -1), 3);
                callbacks.onConnected(new Person(account[0], account[1]), account[2]);
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
    }
}
