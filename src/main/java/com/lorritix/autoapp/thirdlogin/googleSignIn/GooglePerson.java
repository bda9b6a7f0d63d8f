package com.lorritix.autoapp.thirdlogin.googleSignIn;

import com.google.android.gms.plus.model.people.Person;

/**
 * A Google+ sign-in result: the signed-in person and the account's e-mail.
 */
public class GooglePerson {
    private final Person person;
    private final String email;

    public GooglePerson(Person person, String email) {
        this.person = person;
        this.email = email;
    }

    public Person getPerson() {
        return person;
    }

    public String getEmail() {
        return email;
    }
}
