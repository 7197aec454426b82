/*
 * Robolectric tests of the app's start: what the home screen shows after launch, the version and
 * blocked-device checks, the app-lock PIN, re-login of a stored member, and two parsing rules of
 * network result classes. Tests set up state before launching. They either edit the stub server's
 * JSON db inside a synchronized block on it, or write SettingInfo and UserInfo preferences. They
 * then call launch() and follow() to reach screens, and idleUntil() to wait for background
 * answers. The private message() reads an AlertDialog's text, and launchGranted() answers the
 * permission request that follows the PIN.
 */
package com.welrelio.apps.playstoreno2.main;

import static com.welrelio.apps.playstoreno2.TestSupport.device;
import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static com.welrelio.apps.playstoreno2.TestSupport.tap;
import static com.welrelio.apps.playstoreno2.TestSupport.throughAParcel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.util.JsonReader;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.AES256Cipher;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.data.VerHistoryData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.StringReader;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    /**
     * Used to resolve the resource strings that dialogs and toasts are compared with, and as the
     * context for preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startShowsTheNoticeTheNewPostBadgesAndTheBannerAndRegistersTheDevice() throws Exception {
        // The db object is also used by the stub server, so edits happen under its lock.
        // Backdating every comm_board post below keeps the friend board's "new" badge hidden.
        JSONObject db = StubServer.db();
        synchronized (db) { // the friend board has nothing new
            JSONArray posts = db.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++)
                if (posts.getJSONObject(i).getString("tbName").equals("comm_board"))
                    posts.getJSONObject(i).put("regDate", "2000-01-01 00:00:00");
        }
        MainActivity home = follow(launch(), MainActivity.class);
        TextView notice = home.findViewById(R.id.tv_main_notice);
        // The notice view turns visible only after its request answers, so the test waits up to 10
        // s.
        idleUntil(() -> notice.getVisibility() == View.VISIBLE, 10000);
        // the first entry of the notice board that is not pinned, newest first
        assertEquals("Service maintenance tonight", notice.getText().toString());
        // Once the best-board badge shows, the story badge is also visible and the friend badge
        // stays GONE because of the backdating above.
        idleUntil(() -> home.findViewById(R.id.new_best).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.VISIBLE, home.findViewById(R.id.new_stroy).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.new_friend).getVisibility());

        WebView banner = home.findViewById(R.id.main_banner_container);
        // The base server address comes from the playstoreno2.server system property.
        assertEquals(System.getProperty("playstoreno2.server") + "/app_api/apis/main_banner.php",
                shadowOf(banner).getLastLoadedUrl());

        // Registration is checked through the stub server's device record, which must carry
        // Firebase's current token.
        idleUntil(() -> device() != null, 10000);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device().getString("dvce_token"));
    }

    @Test
    public void aNoticeKeepsItsPopupPictureThroughAParcel() throws Exception {
        VerHistoryData notice = (VerHistoryData) new VerHistoryData().parse(new JsonReader(new StringReader(
                "{\"number\":\"3\",\"imageUrl\":\"n.jpg\",\"imageUrlPopup\":\"popup.jpg\",\"regDate\":\"2024-05-01\"}")));
        // throughAParcel writes the notice to a parcel and reads it back with CREATOR; all four
        // fields, including the popup picture, must survive the trip.
        VerHistoryData back = throughAParcel(notice, VerHistoryData.CREATOR);
        assertEquals(Arrays.asList("3", "n.jpg", "popup.jpg", "2024-05-01"),
                Arrays.asList(back.getNumber(), back.getImageUrl(), back.getImageUrlPopup(), back.getRegDate()));
    }

    @Test
    public void aReplyWithANullOrUnreadableResultCodeIsNoSuccess() throws Exception {
        // A JSON null and a string both have to parse to a code other than 0; the assert message
        // names the input that failed.
        for (String code : new String[] {"null", "\"done\""}) {
            NormalResult reply = (NormalResult) new NormalResult().parse(new JsonReader(new StringReader(
                    "{\"resultCode\":" + code + ",\"msg\":\"x\"}")));
            assertTrue(code, reply.getResultCode() != 0);
        }
        // Key order and a null msg do not stop resultCode 800 from being read.
        NormalResult ok = (NormalResult) new NormalResult().parse(new JsonReader(new StringReader("{\"msg\":null,\"resultCode\":800}")));
        assertEquals(800, ok.getResultCode());
    }

    @Test
    public void anOldVersionIsToldToUpdateAndABlockedDeviceIsStopped() throws Exception {
        JSONObject db = StubServer.db();
        synchronized (db) {
            // Changing the first version entry makes the start show update_available_message2 and
            // start no other screen.
            db.getJSONArray("versions").getJSONObject(0).put("versionCode", 2);
        }
        IntroActivity intro = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(app.getString(R.string.update_available_message2), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(intro).getNextStartedActivity());

        // The version entry goes back to 1, and this device's unique id is added to the blocked
        // list.
        synchronized (db) {
            db.getJSONArray("versions").getJSONObject(0).put("versionCode", 1);
            db.getJSONArray("blockedDevices").put(Utils.getUniqueID(app));
        }
        // The reset keeps the wait below from matching the update dialog of the first launch.
        ShadowAlertDialog.reset();
        intro = launch();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.p_do_not_use_error), message(blocked));
        // The positive button finishes the start screen without opening another one.
        blocked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void theAppLockAsksForThePinAtStart() {
        // The app lock stores a SHA-256 key of the PIN "2580".
        SettingInfo.setPasswordKey(app, AES256Cipher.makeSha256Key("2580"));
        IntroActivity intro = launch();
        PasswordActivity pin = follow(intro, PasswordActivity.class);
        View keys = pin.getWindow().getDecorView();
        // Four wrong digits leave the PIN screen open; the right four finish it.
        tap(keys, R.id.tv_num_1, R.id.tv_num_1, R.id.tv_num_1, R.id.tv_num_1);
        assertFalse(pin.isFinishing());
        tap(keys, R.id.tv_num_2, R.id.tv_num_5, R.id.tv_num_8, R.id.tv_num_0);
        assertTrue(pin.isFinishing());
        // Robolectric does not deliver results between activities, so the PIN screen's result is
        // passed to the start screen by hand.
        shadowOf(intro).receiveResult(pin.getIntent(), shadowOf(pin).getResultCode(), null);
        launchGranted(intro);
        MainActivity home = follow(intro, MainActivity.class);
        assertFalse(home.isFinishing());
    }

    @Test
    public void theStoredMemberIsLoggedInAgainAndARefusedOneIsLoggedOut() {
        // A stored login with the right password is repeated at start and fills in the nickname
        // from the server.
        SettingInfo.setLogin(app, true);
        UserInfo.setUserId(app, "mina");
        UserInfo.setUserPW(app, "mina1234");
        follow(launch(), MainActivity.class);
        assertTrue(SettingInfo.getLogin(app));
        assertEquals("Mina", UserInfo.getUserNickName(app));

        // A password the server refuses clears the login flag and the stored id, yet the home
        // screen still opens.
        UserInfo.setUserPW(app, "changed-elsewhere");
        MainActivity home = follow(launch(), MainActivity.class);
        assertFalse(SettingInfo.getLogin(app));
        assertEquals("", UserInfo.getUserId(app));
        assertFalse(home.isFinishing());
    }

    @Test
    public void theStoredMemberStillGetsHomeWhenTheLoginIsNotAnswered() throws Exception {
        SettingInfo.setLogin(app, true);
        UserInfo.setUserId(app, "mina");
        UserInfo.setUserPW(app, "mina1234");
        // The "down:" flag leaves the login request unanswered; the member keeps the stored login
        // and id.
        synchronized (StubServer.db()) { StubServer.db().put("down:member_login", true); }
        MainActivity home = follow(launch(), MainActivity.class);
        assertFalse(home.isFinishing());
        assertTrue(SettingInfo.getLogin(app));
        assertEquals("mina", UserInfo.getUserId(app));
    }

    /** After the PIN, the start asks for the permissions again: the user allows them. */
    private void launchGranted(IntroActivity intro) {
        // The permission request comes after the PIN result, so the helper waits for it.
        idleUntil(() -> shadowOf(intro).getLastRequestedPermission() != null, 10000);
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        shadowOf(intro).getNextStartedActivity();
        // Permissions are granted in the shadow app, and the result array is all zeros, which
        // equals PackageManager.PERMISSION_GRANTED for each one.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        intro.onRequestPermissionsResult(shadowOf(intro).getLastRequestedPermission().requestCode, asked, granted);
    }

    /**
     * Reads the standard android.R.id.message view of a shown dialog.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
