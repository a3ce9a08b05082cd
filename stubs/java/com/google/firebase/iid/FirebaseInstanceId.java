package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id (a push service that is not rebuilt here): m() gives the
 * instance, b() this install's registration token, made once per run.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId m() {
        return INSTANCE;
    }

    public String b() {
        return token;
    }
}
