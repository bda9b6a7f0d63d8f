package com.lorritix.autoapp.thirdlogin.googleSignIn;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;

/**
 * Google+ sign-in: connects a PlusClient and hands the signed-in person and the account's e-mail to
 * the listener as a GooglePerson.
 */
public class GooglePlusSignInHelper implements PlusClient.ConnectionCallbacks {
    private final GoogleResponseListener listener;
    private final PlusClient client;

    public GooglePlusSignInHelper(FragmentActivity activity, GoogleResponseListener listener) {
        this.listener = listener;
        this.client = new PlusClient(activity, this);
    }

    public void performSignIn() {
        client.connect();
    }

    @Override
    public void onConnected(Person person, String accountName) {
        listener.onGSignInSuccess(new GooglePerson(person, accountName));
    }

    @Override
    public void onConnectionFailed() {
        listener.onGSignInFail();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The PlusClient stand-in connects or fails outright: no resolution screen reports back.
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        // The PlusClient stand-in gives the account's e-mail without a runtime permission.
    }

    public void disconnectApiClient() {
        client.disconnect();
    }
}
