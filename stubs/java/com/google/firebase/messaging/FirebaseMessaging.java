package com.google.firebase.messaging;

/**
 * Stand-in for the push service, which can't be had here: subscribing to a topic does nothing.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
