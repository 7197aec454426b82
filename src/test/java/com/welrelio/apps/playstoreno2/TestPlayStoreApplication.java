package com.welrelio.apps.playstoreno2;

import stubserver.StubServer;

/**
 * Robolectric uses this in place of PlayStoreApplication in every test: before any app class
 * loads, it starts the backend stand-in and points the app at it (the playstoreno2.server setting).
 */
public class TestPlayStoreApplication extends PlayStoreApplication {
    static {
        System.setProperty("playstoreno2.server", StubServer.ensureStarted());
    }
}
