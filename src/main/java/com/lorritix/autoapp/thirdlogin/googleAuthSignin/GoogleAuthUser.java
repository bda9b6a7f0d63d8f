/*
 * Public-field holder for a Google account's identifiers, names, email, ID token and photo URI.
 */
package com.lorritix.autoapp.thirdlogin.googleAuthSignin;

import android.net.Uri;

public class GoogleAuthUser {
    public String id;
    public String name;
    public String displayName;
    public String familyName;
    public String email;
    public String idToken;
    public Uri    photoUrl;
}
