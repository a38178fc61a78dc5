package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase Instance ID, which can't be had here: hands out one random token per
 * process instead of one from Firebase's servers.
 */
public final class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null in this stub, unlike Firebase, whose getToken() returns null until a token has
     * been fetched.
     */
    public String getToken() {
        return token;
    }
}
