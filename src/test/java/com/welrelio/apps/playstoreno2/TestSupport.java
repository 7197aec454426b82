package com.welrelio.apps.playstoreno2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.main.IntroActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubserver.StubServer;

/** Shared test helpers: the app's start as a user runs it, and the paused main looper run until a condition holds. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until {@code rows} gives these lines; past the wait, the failure shows the lines it gave. */
    public static void expectLines(Supplier<List<String>> rows, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            idleUntil(() -> want.equals(rows.get()), 10000);
        } catch (AssertionError timedOut) {
            assertEquals(want, rows.get());
        }
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void tap(View root, int... ids) {
        for (int id : ids) {
            root.findViewById(id).performClick();
            idleFor(150);
        }
    }

    /** Starts the launcher activity as the phone does and answers its permission request as a user would. */
    public static IntroActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launcher).setup().get();
        ShadowActivity shadow = shadowOf(intro);
        idleUntil(() -> shadow.getLastRequestedPermission() != null || shadow.peekNextStartedActivity() != null
                || intro.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null) {
            shadow.getNextStartedActivity(); // the system's permission screen
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        return intro;
    }

    /**
     * Waits until {@code from} (or anything before it) has started a screen of class {@code cls} and returns the
     * newest such intent; the other starts recorded so far are let go.
     */
    public static Intent started(Activity from, Class<? extends Activity> cls) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (found[0] == null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Waits until {@code from} starts a screen of class {@code cls}, then creates and shows it. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** The newest dialog on screen that holds a view with this id, whichever others show meanwhile; or null. */
    public static Dialog shownDialog(int viewId) {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        return found;
    }

    /**
     * Whether the app has handled the answer to every request it sent. Under Robolectric a spinner's
     * listener also hears the selections the app makes itself, so one choice can send the same search
     * twice; a list is read once both answers are in.
     */
    public static boolean answered() {
        return ((TestPlayStoreApplication) RuntimeEnvironment.getApplication()).unanswered.get() == 0;
    }

    /** This phone's device record on the backend stand-in, or null before it registers. */
    public static JSONObject device() {
        JSONObject db = StubServer.db();
        synchronized (db) {
            JSONArray devices = db.optJSONArray("devices");
            for (int i = 0; i < devices.length(); i++)
                if (devices.optJSONObject(i).optString("dvce_unique_id").equals(Utils.getUniqueID(RuntimeEnvironment.getApplication())))
                    return devices.optJSONObject(i);
        }
        return null;
    }

    /** The texts of the shown views under {@code root}, in layout order. */
    /** The object as a Parcel hands it on, as an Intent extra does. */
    public static <T> T throughAParcel(Parcelable data, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T back = creator.createFromParcel(parcel);
        parcel.recycle();
        return back;
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
