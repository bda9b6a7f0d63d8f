package com.google.android.gms.plus.model.people;

/**
 * Stand-in for the Google+ Person (play-services-plus is not served): the profile the PlusClient
 * stand-in signs in. Its account setting carries no birthday or name parts, so getBirthday is null
 * and getName gives the display name.
 */
public class Person {

    private final String id;
    private final String displayName;

    public Person(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return displayName;
    }

    public String getBirthday() {
        return null;
    }
}
