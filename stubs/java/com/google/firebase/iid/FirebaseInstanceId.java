package com.google.firebase.iid;

/**
 * Stand-in for the push service's instance id, which can't be had here: no token is issued.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Always null here. Firebase gives null only until a token has been generated.
        return null;
    }
}
