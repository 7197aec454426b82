/*
 * Stand-in for Firebase's push token service (not served by Maven Central). It hands out one
 * token per process, as the real service hands out one per app install; the tests and the start
 * read it from here to see what the app registered with its server.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
