/*
 * Robolectric tests of push handling: device registration, notifications, the local inbox, tapping
 * a notification, and the push settings. push() delivers a key/value map through
 * MyFirebaseMessagingService.onMessageReceived. The results are read back from the shadow
 * NotificationManager (shown(), notification()), the app's recorded broadcasts (actions()), the
 * local DataBaseHelper inbox (inbox()), and the stub server db (device(), pushed()). quietHours()
 * writes the do-not-disturb window as hours relative to now, so results do not depend on the time
 * of day; most tests first set a window two to three hours ahead so that pushes notify.
 * drawerRow() and tapNotification() reach screens the way a user would.
 */
package com.welrelio.apps.playstoreno2.service;

import static com.welrelio.apps.playstoreno2.TestSupport.device;
import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static com.welrelio.apps.playstoreno2.TestSupport.shownDialog;
import static com.welrelio.apps.playstoreno2.TestSupport.started;
import static com.welrelio.apps.playstoreno2.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.internal.NavigationMenuItemView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.db.PushMsgInfo;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.drawer.PushNoticeActivity;
import com.welrelio.apps.playstoreno2.drawer.SettingPushActivity;
import com.welrelio.apps.playstoreno2.drawer.TalkChatActivity;
import com.welrelio.apps.playstoreno2.drawer.TalkListActivity;
import com.welrelio.apps.playstoreno2.main.CommunityWebActivity;
import com.welrelio.apps.playstoreno2.main.IntroActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/** Jobs of issue 10 around push: device registration, receiving, tapping, the inbox and the settings. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    /**
     * Broadcast actions, compared in order with what actions() records.
     */
    private static final String TALK = "com.welrelio.apps.playstoreno2.intent.action.talk.message";
    private static final String BBS = "com.welrelio.apps.playstoreno2.intent.action.bbs.comment";
    private static final String NOTICE = "com.welrelio.app.playstoreno2.intent.action.push_notice";
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists every notification posted in the test.
     */
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void theDeviceIsRegisteredWithItsTokenOnTokenRefreshAndOnPlugIn() throws Exception {
        SettingInfo.setLogin(app, true);
        UserInfo.setUserId(app, "mina");
        // A service built by Robolectric refreshes the token; the registration must reach the stub
        // server with the token, member id, device type and install version.
        Robolectric.setupService(MyFirebaseInstanceIdService.class).onTokenRefresh();
        idleUntil(() -> device() != null, 10000);
        JSONObject d = device();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), d.getString("dvce_token"));
        assertEquals("mina", d.getString("user_id"));
        assertEquals("AOS", d.getString("dvce_type"));
        assertEquals("1.0", d.getString("dvce_install_ver"));

        // Logged out: unplugging only logs, plugging in registers the device without a member.
        SettingInfo.setLogin(app, false);
        JSONObject db = StubServer.db();
        synchronized (db) {
            db.put("devices", new JSONArray());
        }
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        idleFor(1000);
        // The real sleep gives a background request time to land, so the null check is not merely
        // early.
        Thread.sleep(500);
        assertNull(device());
        // Plugging in registers the device with an empty user_id.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idleUntil(() -> device() != null, 10000);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device().getString("dvce_token"));
        assertEquals("", device().getString("user_id"));
    }

    @Test
    public void eachPushTypeMakesItsNotificationInboxRowBroadcastsAndBadge() throws Exception {
        // A window two to three hours ahead keeps now outside quiet hours.
        quietHours(2, 3);
        JSONObject db = StubServer.db();
        // The message starts with pushed "N", so the test can see the server mark it "Y".
        synchronized (db) { // a new talk message the server has not pushed yet
            db.getJSONArray("messages").put(new JSONObject().put("id", "10").put("talk", "1").put("sender", "bizkim")
                    .put("type", "text").put("text", "See you at 6").put("datetime", "2026-01-01 10:00:00")
                    .put("confirm", "N").put("pushed", "N"));
        }
        push("message_flag", "talk", "talk_id", "1", "tm_id", "10", "sender_id", "bizkim", "recv_usr_id", "mina",
                "from_name", "Moonlight", "message", "See you at 6");
        push("message_flag", "common", "from_name", "Admin", "message", "New jobs today");
        push("message_flag", "common", "tbname", "comm_board2", "number", "5", "from_name", "Jun", "message", "Jun commented");
        // An unknown flag such as "promo" posts no notification and sends no broadcast.
        push("message_flag", "promo", "from_name", "Spam", "message", "an unknown type is dropped");

        // shown() sorts its list, so the order of posting does not matter here.
        assertEquals(Arrays.asList("Admin: New jobs today", "Jun: Jun commented", "Moonlight: See you at 6"), shown());
        // Traced per push: the talk sends TALK then BADGE, the common push sends NOTICE, the board
        // comment sends BBS then NOTICE, and the unknown type sends nothing.
        assertEquals(Arrays.asList(TALK, BADGE, NOTICE, BBS, NOTICE), actions());
        // Index 1 is the BADGE broadcast. Its count and the app's count are both 1 after three
        // notifications, so only the talk push counted.
        Intent badge = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(1, badge.getIntExtra("badge_count", -1));
        assertEquals(1, ((PlayStoreApplication) app).getNotiCount());

        // The inbox keeps the common and the board-comment messages, newest first; talk is not kept.
        idleUntil(() -> inbox().size() == 2, 5000);
        // Newest first: the board comment is row 0, with bbs_comment type, sender, table and post
        // number; the common row has an empty table.
        PushMsgInfo comment = inbox().get(0);
        assertEquals(Arrays.asList("bbs_comment", "Jun commented", "Jun", "comm_board2", "5"), Arrays.asList(comment.getMessageType(),
                comment.getMessage(), comment.getSender(), comment.getBbsTable(), comment.getBbsNumber()));
        assertEquals(Arrays.asList("common", "New jobs today", ""), Arrays.asList(inbox().get(1).getMessageType(),
                inbox().get(1).getMessage(), inbox().get(1).getBbsTable()));
        // The server is told the talk message was pushed.
        idleUntil(() -> pushed("10"), 10000);

        // Quiet hours are a window that may wrap past midnight: inside it is quiet, outside it is not.
        quietHours(-1, -2);
        push("message_flag", "common", "from_name", "Admin", "message", "inside");
        // (1, -1) gives a window from 15:00 to 13:00 the next day, which leaves now outside.
        quietHours(1, -1);
        push("message_flag", "common", "from_name", "Admin", "message", "outside");
        assertTrue(shown().contains("Admin: outside"));
        assertFalse(shown().contains("Admin: inside"));
    }

    @Test
    public void tappingANotificationOpensItsTargetThroughTheStart() throws Exception {
        // Quiet hours stay ahead of now, and the logged-in member is set so that the talk pushes
        // can be matched against it.
        quietHours(2, 3);
        SettingInfo.setLogin(app, true);
        UserInfo.setUserId(app, "mina");
        push("message_flag", "talk", "talk_id", "1", "tm_id", "3", "sender_id", "bizkim", "recv_usr_id", "mina",
                "from_name", "Moonlight", "message", "Tomorrow at 6 pm works.");
        push("message_flag", "common", "tbname", "comm_board2", "number", "5", "from_name", "Jun", "message", "Jun commented");
        push("message_flag", "talk", "talk_id", "3", "tm_id", "6", "sender_id", "jun", "recv_usr_id", "jun",
                "from_name", "Jun", "message", "Is the kitchen job full-time?");
        push("message_flag", "common", "from_name", "Admin", "message", "New jobs today");

        // The oldest notification, a talk for the member on this phone, opens that chat.
        TalkListActivity list = follow(follow(tapNotification("Moonlight"), MainActivity.class), TalkListActivity.class);
        assertEquals("1", list.getIntent().getStringExtra("talkID"));
        assertEquals("mina", list.getIntent().getStringExtra("talkUserID"));
        Intent chat = started(list, TalkChatActivity.class);
        assertEquals(TalkChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("talkID"));

        // A board comment opens the post's page.
        CommunityWebActivity web = follow(follow(tapNotification("Jun: Jun commented"), MainActivity.class), CommunityWebActivity.class);
        assertEquals("http://jobsite.example/bbs_detail.php?tb=comm_board2&bbs_num=5",
                shadowOf((WebView) web.findViewById(R.id.web_container)).getLastLoadedUrl());

        // A talk for another member only warns.
        MainActivity home = follow(tapNotification("Jun: Is the kitchen"), MainActivity.class);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.push_other_user_warning, "jun"),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // Confirming the warning starts nothing and keeps the home screen open.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(500);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());

        // A common message opens the app as a normal start.
        assertNull(shadowOf(notification("Admin").contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void theInboxListsPushesNewestFirstOpensAPostAndDeletes() throws Exception {
        quietHours(2, 3);
        MainActivity home = follow(launch(), MainActivity.class);
        push("message_flag", "common", "from_name", "Admin", "message", "New jobs today");
        push("message_flag", "common", "tbname", "comm_board2", "number", "5", "from_name", "Jun", "message", "Jun commented");
        // Both rows must be in the local inbox before it is opened from the drawer.
        idleUntil(() -> inbox().size() == 2, 5000);

        PushNoticeActivity inbox = drawerRow(home, R.id.nav_push_notice, PushNoticeActivity.class);
        RecyclerView rows = inbox.findViewById(R.id.recycler_view);
        idleUntil(() -> rows.getChildCount() == 2, 5000);
        assertEquals(Arrays.asList("Jun commented", "New jobs today"), titles(rows));

        // Two pushes' notices come together: each reloads the open inbox, and the reloads overlap.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        app.sendBroadcast(new Intent(NOTICE));
        app.sendBroadcast(new Intent(NOTICE));
        idleFor(10);
        List<Thread> reloads = new ArrayList<>(Thread.getAllStackTraces().keySet());
        reloads.removeAll(before);
        idleUntil(() -> reloads.stream().noneMatch(Thread::isAlive), 5000);
        idleFor(100);
        assertEquals(Arrays.asList("Jun commented", "New jobs today"), titles(rows));

        // A push while the inbox is open shows on top.
        push("message_flag", "common", "from_name", "Admin", "message", "Open now");
        // The push's NOTICE broadcast reloads the open inbox, and the new row heads the list.
        idleUntil(() -> rows.getChildCount() == 3, 5000);
        assertEquals("Open now", titles(rows).get(0));

        // Opening the board-comment row opens its post; a common row has nothing to open.
        rows.getChildAt(1).performClick();
        Intent post = shadowOf(inbox).getNextStartedActivity();
        assertEquals(BbsDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("comm_board2", post.getStringExtra("tbName"));
        assertEquals("5", post.getStringExtra("bbsNumber"));
        rows.getChildAt(2).performClick();
        assertNull(shadowOf(inbox).getNextStartedActivity());

        // Delete one row: cancel keeps it, OK removes it.
        rows.getChildAt(0).findViewById(R.id.iv_notice_more_menu).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleFor(300);
        assertEquals(3, inbox().size());
        rows.getChildAt(0).findViewById(R.id.iv_notice_more_menu).performClick();
        // The positive button removes the top row, both on screen and in the database.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> rows.getChildCount() == 2, 5000);
        assertEquals(2, inbox().size());
        assertEquals(Arrays.asList("Jun commented", "New jobs today"), titles(rows));

        // Delete all from the menu.
        assertTrue(shadowOf(inbox).clickMenuItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TextView empty = inbox.findViewById(R.id.tv_no_item);
        idleUntil(() -> empty.getVisibility() == View.VISIBLE, 5000);
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(0, inbox().size());
    }

    @Test
    public void pushSettingsAreKeptAndRuleWhichPushesNotify() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        SettingPushActivity settings = drawerRow(home, R.id.nav_push_setting, SettingPushActivity.class);
        // Defaults: new messages on, quiet hours on, sound and vibration, from 12 AM to 8 AM.
        assertTrue(sw(settings, R.id.sc_push_new_msg).isChecked());
        assertTrue(sw(settings, R.id.sc_push_do_not_new_msg).isChecked());
        assertEquals(Arrays.asList("Sound and vibration", "AM 12:00", "AM 8:00"), Arrays.asList(text(settings, R.id.tv_push_mode),
                text(settings, R.id.tv_push_start_time), text(settings, R.id.tv_push_end_time)));

        // Quiet hours from an hour ago to an hour from now, set with the time picker.
        Calendar from = hoursFromNow(-1), to = hoursFromNow(1);
        // A window from an hour ago to an hour from now contains the present. The start label is
        // compared with the same 12-hour formatting of that time.
        pickTime(settings, R.id.ll_push_start_time, from);
        pickTime(settings, R.id.ll_push_end_time, to);
        assertEquals(Utils.getTime12HourFormat("2000-1-1 " + from.get(Calendar.HOUR_OF_DAY) + ":" + from.get(Calendar.MINUTE) + ":00"),
                text(settings, R.id.tv_push_start_time));
        push("message_flag", "common", "from_name", "Admin", "message", "quiet");
        // Inside the window, the push posts no notification.
        assertEquals(0, shown().size());

        // Quiet hours off; vibration only; talk and board comments off.
        tap(settings.getWindow().getDecorView(), R.id.sc_push_do_not_new_msg);
        assertFalse(settings.findViewById(R.id.ll_push_start_time).isEnabled());
        tap(settings.getWindow().getDecorView(), R.id.ll_push_mode);
        // List item 2 of the mode dialog selects vibration only.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("Vibration", text(settings, R.id.tv_push_mode));
        tap(settings.getWindow().getDecorView(), R.id.sc_push_talk, R.id.sc_push_bbs);
        push("message_flag", "talk", "talk_id", "1", "tm_id", "3", "sender_id", "bizkim", "recv_usr_id", "mina",
                "from_name", "Moonlight", "message", "talk is off");
        push("message_flag", "common", "tbname", "comm_board2", "number", "5", "from_name", "Jun", "message", "comments are off");
        push("message_flag", "common", "from_name", "Admin", "message", "heard");
        // With talk and board comments off, only the common push notifies, and its defaults are
        // DEFAULT_VIBRATE.
        assertEquals(Arrays.asList("Admin: heard"), shown());
        assertEquals(Notification.DEFAULT_VIBRATE, notification("Admin").defaults);
        // A talk push still sends its TALK broadcast even with talk notifications off.
        assertTrue(actions().contains(TALK)); // open screens still refresh

        // Kept: the screen opened again shows the choices.
        settings.finish();
        // Reopening the settings screen shows every choice kept.
        SettingPushActivity again = drawerRow(home, R.id.nav_push_setting, SettingPushActivity.class);
        assertFalse(sw(again, R.id.sc_push_do_not_new_msg).isChecked());
        assertFalse(sw(again, R.id.sc_push_talk).isChecked());
        assertFalse(sw(again, R.id.sc_push_bbs).isChecked());
        assertEquals("Vibration", text(again, R.id.tv_push_mode));
        assertEquals(text(settings, R.id.tv_push_end_time), text(again, R.id.tv_push_end_time));

        // New messages off: the other rows are disabled and nothing notifies.
        tap(again.getWindow().getDecorView(), R.id.sc_push_new_msg);
        assertFalse(again.findViewById(R.id.ll_push_mode).isEnabled());
        assertFalse(sw(again, R.id.sc_push_do_not_new_msg).isEnabled());
        push("message_flag", "common", "from_name", "Office", "message", "all off");
        assertEquals(1, shown().size());
    }

    // --- helpers

    /** Delivers a push as the push service would. */
    static void push(String... kv) throws InterruptedException {
        Map<String, String> data = new HashMap<>();
        // Arguments are key, value pairs; an odd count throws ArrayIndexOutOfBoundsException at
        // kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A new service instance handles each push.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, null));
        Thread.sleep(5); // notification ids and inbox dates are milliseconds
        // The idle runs the main-looper work the push queued.
        idleFor(10);
    }

    /** Quiet hours from/to so many hours from now, so tests do not depend on the time of day. */
    private void quietHours(int from, int to) {
        // Only the hour is stored; minutes and seconds are always 0. The date part is a fixed
        // placeholder.
        SettingInfo.setPushDoNotStartTime(app, "2000-1-1 " + hoursFromNow(from).get(Calendar.HOUR_OF_DAY) + ":0:00");
        SettingInfo.setPushDoNotEndTimer(app, "2000-1-1 " + hoursFromNow(to).get(Calendar.HOUR_OF_DAY) + ":0:00");
    }

    private static Calendar hoursFromNow(int hours) {
        Calendar c = Calendar.getInstance();
        // Calendar rolls over past midnight: 23:00 plus 2 gives 01:00 of the next day, and
        // HOUR_OF_DAY reads 1.
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c;
    }

    private static void pickTime(Activity settings, int row, Calendar time) {
        tap(settings.getWindow().getDecorView(), row);
        // The row opens a dialog holding a TimePicker; setting hour and minute and pressing bt_ok
        // applies the time.
        Dialog picker = shownDialog(R.id.time_picker);
        TimePicker tp = picker.findViewById(R.id.time_picker);
        tp.setHour(time.get(Calendar.HOUR_OF_DAY));
        tp.setMinute(time.get(Calendar.MINUTE));
        picker.findViewById(R.id.bt_ok).performClick();
    }

    /** "title: text" of the shown notifications, sorted. */
    private List<String> shown() {
        List<String> out = new ArrayList<>();
        for (Notification n : shadowOf(nm).getAllNotifications())
            out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        // A null comparator sorts by natural string order.
        out.sort(null);
        return out;
    }

    private Notification notification(String prefix) {
        for (Notification n : shadowOf(nm).getAllNotifications())
            if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith(prefix))
                return n;
        // Throws AssertionError naming the prefix, so a missing notification fails the test
        // clearly.
        throw new AssertionError("no notification " + prefix);
    }

    /** Taps the notification: the system starts its IntroActivity intent, which starts the home screen. */
    private IntroActivity tapNotification(String prefix) {
        // The saved intent is the one wrapped in the notification's PendingIntent.
        Intent intent = shadowOf(notification(prefix).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private List<String> actions() {
        List<String> out = new ArrayList<>();
        // Every broadcast sent since the test began, in send order.
        for (Intent i : shadowOf(app).getBroadcastIntents()) out.add(i.getAction());
        return out;
    }

    private List<PushMsgInfo> inbox() {
        // A fresh read of the local database on each call, so callers can poll it.
        return DataBaseHelper.getInstance(app).getPushMsgInfo();
    }

    private static List<String> titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Counts only the child views laid out now; rows scrolled off screen are not included.
        for (int i = 0; i < rows.getChildCount(); i++)
            out.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_notice_title)).getText().toString());
        return out;
    }

    private static SwitchCompat sw(Activity a, int id) {
        return a.findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the right drawer and taps its row, as the user does; returns the screen of class cls it opens. */
    public static <T extends Activity> T drawerRow(Activity home, int itemId, Class<T> cls) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        // The drawer opens without animation, and the short idle lays out its rows.
        idleFor(200);
        ViewGroup nav = home.findViewById(R.id.right_drawer);
        View row = menuRow(nav, itemId);
        // If the row is still missing after the scroll, performClick below throws
        // NullPointerException.
        if (row == null) { // below the fold: scroll the drawer down
            RecyclerView menu = (RecyclerView) nav.getChildAt(0);
            // The drawer's menu is the first child of the navigation view; scrolling to its last
            // item lays out the lower rows.
            menu.scrollToPosition(menu.getAdapter().getItemCount() - 1);
            idleFor(200);
            row = menuRow(nav, itemId);
        }
        row.performClick();
        return follow(home, cls);
    }

    private static View menuRow(View v, int itemId) {
        // Depth-first search through the view tree for the navigation row whose menu item has this
        // id; null if none.
        if (v instanceof NavigationMenuItemView && ((NavigationMenuItemView) v).getItemData().getItemId() == itemId) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = menuRow(((ViewGroup) v).getChildAt(i), itemId);
                if (r != null) return r;
            }
        return null;
    }

    private static boolean pushed(String messageId) {
        JSONObject db = StubServer.db();
        // The read takes the db lock. It returns true only when the message with this id is marked
        // "Y"; an unknown id gives false.
        synchronized (db) {
            JSONArray m = db.optJSONArray("messages");
            for (int i = 0; i < m.length(); i++)
                if (m.optJSONObject(i).optString("id").equals(messageId)) return m.optJSONObject(i).optString("pushed").equals("Y");
        }
        return false;
    }
}
