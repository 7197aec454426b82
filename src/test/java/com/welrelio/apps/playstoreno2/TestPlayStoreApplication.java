package com.welrelio.apps.playstoreno2;

import com.android.volley.RequestQueue;
import com.welrelio.apps.playstoreno2.common.NetWorkModule;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/**
 * Robolectric uses this in place of PlayStoreApplication in every test: before any app class
 * loads, it starts the backend stand-in and points the app at it (the playstoreno2.server setting).
 * Each test then starts from the seed data and from a new phone: the app's singletons, which keep
 * the first Context they get, are let go.
 */
public class TestPlayStoreApplication extends PlayStoreApplication {
    static {
        System.setProperty("playstoreno2.server", StubServer.ensureStarted());
    }

    /** The app's requests whose answers it has not handled yet. */
    public final AtomicInteger unanswered = new AtomicInteger();

    @Override
    public void onCreate() {
        try {
            StubServer.reset();
            for (Class<?> c : new Class<?>[] {DataBaseHelper.class, NetWorkModule.class}) {
                java.lang.reflect.Field f = c.getDeclaredField("mInstance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) unanswered.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) unanswered.decrementAndGet();
        });
    }

    /**
     * Robolectric ends each test here. Answers still on their way belong to this test's screens: they
     * are cancelled, so that none is handled while the next test starts (its setup runs the main
     * looper before it has an application).
     */
    @Override
    public void onTerminate() {
        getRequestQueue().cancelAll(request -> true);
        super.onTerminate();
    }
}
