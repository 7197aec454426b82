/*
 * Tests of the talk features reached from the home screen's right drawer, run against the stub
 * server: the member and anonymous talk lists, paging, a chat room, leaving and blocking talks,
 * the alarm switch and talk pushes. The helpers play the app as a user does: start logs in through
 * the drawer, talks opens a list from a header row, openChat or autoOpened build the chat that the
 * list started for a result, and leaveChat hands that chat's result back to the list. The fields
 * chatCtl and chatReq carry the open chat from autoOpened to leaveChat, so leaveChat needs an
 * earlier openChat or autoOpened. Server state is read and changed only through server(), which
 * holds the lock on StubServer.db(); tests also run UI steps inside it, so that those steps happen
 * while the server's state is held and before it can answer.
 */
package com.welrelio.apps.playstoreno2.drawer;

import static com.welrelio.apps.playstoreno2.TestSupport.answered;
import static com.welrelio.apps.playstoreno2.TestSupport.expectLines;
import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.Images;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.CustomGalleryActivity;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.main.IntroActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;
import com.welrelio.apps.playstoreno2.network.data.TalkChatData;
import com.welrelio.apps.playstoreno2.network.data.TalkChatResult;
import com.welrelio.apps.playstoreno2.popup.PictureViewActivity;
import com.welrelio.apps.playstoreno2.service.MyFirebaseMessagingService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Issue 9, talks: the lists, a chat room, leaving, blocking, the alarm and talk pushes, from the drawer against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {

    /**
     * phoneId writes this value as the device's ANDROID_ID, so that the seeded anonymous talk
     * belongs to this phone.
     */
    static final String PHONE = "anon-device-7788"; // the anonymous talker of seed talk 2

    /**
     * The controller of the chat that autoOpened built; leaveChat uses it to back out and run the
     * chat down to destroy.
     */
    private ActivityController<TalkChatActivity> chatCtl;
    /**
     * The for-result request that started the chat; leaveChat gives its intent back to the list
     * together with the chat's result.
     */
    private ShadowActivity.IntentForResult chatReq;

    /**
     * Checks the row text of both tabs, a refresh after a new message and the mark on a talk whose
     * ad is closed.
     */
    @Test
    public void memberAndAnonymousTalkListsShowLastMessageUnreadCountAndClosedMark() {
        phoneId(PHONE);
        // Closing ad 3 before the start makes its talk row show the closed-ad prefix in front of
        // the region.
        server(db -> find(db, "ads", "number", "3").put("closed", "Y"));
        MainActivity home = start("mina", "mina1234");

        TalkListActivity list = talks(home, R.id.nav_member_chat);
        // Rows read as "title / name / last message (unread)", as built by rows().
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight / Tomorrow at 6 pm works. (1)",
                "[마감공고][Gyeonggi] Star Lounge Suwon / Manager Star / Evenings only. (1)");

        // A new message from the other side in talk 1; after a pull its row shows it as last
        // message, and the unread count goes from 1 to 2.
        server(db -> message(db, "1", "bizkim", "See you then."));
        pull(list);
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight / See you then. (2)",
                "[마감공고][Gyeonggi] Star Lounge Suwon / Manager Star / Evenings only. (1)");

        // The anonymous tab lists the talks of this phone's id, not the logged-in member's talks.
        TalkListActivity anonymous = talks(home, R.id.nav_anounymous_chat);
        expectRows(anonymous, "[Gyeonggi] Star Lounge / StarLounge / Yes, training is provided. (1)");
    }

    @Test
    public void homeTilesThatAskForALoginOpenTheTalksOnceLoggedIn() {
        // A company member on the résumé tile; a visitor (logged out again) on the friend board and job-ad tiles.
        assertTalksAfterTileLogin(start("bizkim", "biz1234"), R.id.iv_main_nonmember_regist, R.string.register_non_member_warning,
                "jun", "jun1234");
        // Clears the login flag so that the next start(null, null) runs logged out.
        SettingInfo.setLogin(RuntimeEnvironment.getApplication(), false);
        assertTalksAfterTileLogin(start(null, null), R.id.iv_main_bbs_friend, R.string.find_friend_warning, "mina", "mina1234");
        SettingInfo.setLogin(RuntimeEnvironment.getApplication(), false);
        assertTalksAfterTileLogin(start(null, null), R.id.iv_main_guin_regist, R.string.register_guin_warning, "bizkim", "biz1234");
    }

    /** Taps the tile, confirms its login offer and logs in; the home screen, still under the login, opens the talks. */
    private static void assertTalksAfterTileLogin(MainActivity home, int tile, int warning, String id, String pw) {
        // Clears earlier starts so that the next for-result start read below is the tile's login
        // request.
        drain();
        home.findViewById(tile).performClick();
        // The tile first offers a login in a dialog; confirming it starts LoginActivity for a
        // result.
        confirm(RuntimeEnvironment.getApplication().getString(warning));
        assertFalse(home.isFinishing());
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        // Request code 1006 marks the login asked for by a tile.
        assertEquals(1006, asked.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
        // The login is told that home called it and that it is not the task root, as when it is
        // started for a result from home.
        shadowOf(login).setCallingActivity(home.getComponentName());
        shadowOf(login).setIsTaskRoot(false);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.bt_login).performClick();
        idleUntil(login::isFinishing, 10000);
        // Only the result code is passed back, with no data intent.
        shadowOf(home).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        // The talk list opened after the login carries the id that just logged in.
        assertEquals(id, follow(home, TalkListActivity.class).getIntent().getStringExtra("talkUserID"));
    }

    /**
     * Adds 23 talks to the 2 seeded member talks, 25 in all, and checks that a pull running at the
     * same time as the second page's request leaves 25 rows, with none repeated.
     */
    @Test
    public void aPullWhileTheNextPageIsAskedForShowsEachTalkOnce() throws Exception {
        server(db -> moreTalks(db, 23, "N"));
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        pullThenScrollDown(list, list.findViewById(R.id.recycler_view), 20);
        assertEquals(25, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void chatRoomShowsPagesSendsTextAndPicturesAndOpensAPicture() throws Exception {
        server(db -> {
            // Fifty more messages in talk 1, odd lines from the other side and even lines from the
            // logged-in member; with the 3 seeded ones the talk holds 53.
            for (int i = 1; i <= 50; i++) message(db, "1", i % 2 == 0 ? "mina" : "bizkim", "Line " + i);
            return null;
        });
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        TalkChatActivity chat = openChat(list, 0);
        assertEquals("Manager Moonlight", chat.getSupportActionBar().getTitle().toString());
        RecyclerView rv = chat.findViewById(R.id.rv_talk_chat);
        idleUntil(() -> count(chat) == 50, 8000);
        assertEquals("Line 50", shown(chat, 49));

        // Scrolled to the top, the three older messages come.
        rv.scrollBy(0, -100000);
        idleUntil(() -> count(chat) == 53, 8000);
        // The older rows are put in above the view, so a second scroll is needed to reach the true
        // top.
        rv.scrollBy(0, -100000);
        idleFor(100);
        assertEquals("Hello, is the bar job still open?", shown(chat, 0));

        // A blank message is not sent.
        EditText input = chat.findViewById(R.id.et_talk_message);
        // Only spaces: the send must be refused, and the server still has 53 messages for the
        // talk.
        input.setText("   ");
        chat.findViewById(R.id.bt_talk_send).performClick();
        idleFor(500);
        // server() returns the lambda's Integer, unboxed here for the comparison.
        assertEquals(53, server(db -> messages(db, "1").size()).intValue());

        input.setText("I'll be there at 6.");
        chat.findViewById(R.id.bt_talk_send).performClick();
        idleUntil(() -> count(chat) == 54, 8000);
        assertEquals("I'll be there at 6.", shown(chat, 53));
        // A sent message clears the input box.
        assertEquals("", input.getText().toString());
        JSONObject sent = server(db -> last(messages(db, "1")));
        assertEquals("mina", sent.getString("sender"));
        assertEquals("I'll be there at 6.", sent.getString("text"));

        // A picture from the gallery.
        chat.findViewById(R.id.bt_talk_picture).performClick();
        // The picture button must start CustomGalleryActivity for a result.
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CustomGalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
        File picture = File.createTempFile("talk", ".jpg");
        // A small byte array written as the picture; the same bytes are compared after the
        // download below.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(picture.toPath(), bytes);
        ArrayList<Images> picked = new ArrayList<>(Arrays.asList(new Images(0, 0, "file://" + picture, 0, 0, 0)));
        // Result code 1 with the image_select_item extra is the result the chat reads as a chosen
        // picture.
        shadowOf(chat).receiveResult(gallery.intent, 1, new Intent().putExtra("image_select_item", picked));
        // The upload adds a 55th message whose type is image.
        idleUntil(() -> count(chat) == 55, 10000);
        JSONObject image = server(db -> last(messages(db, "1")));
        assertEquals("image", image.getString("type"));
        // Adapter position 54 is the new picture row; it must show the image view.
        View row = rv.findViewHolderForAdapterPosition(54).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_talk_chat_image).getVisibility());

        // Opening it shows that picture from the talk web folder.
        row.findViewById(R.id.iv_talk_chat_image).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PictureViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the image message's text, the stored file name, as a one-item list.
        assertEquals(Arrays.asList(image.getString("text")), viewer.getStringArrayListExtra("image_url_item"));
        assertTrue(viewer.getBooleanExtra("talk_type", false));
        // Downloading that name from the talk web folder must give back exactly the bytes that
        // were picked.
        try (InputStream in = new URL(Utils.getTalkWebUrl(image.getString("text"))).openStream()) {
            assertTrue(Arrays.equals(bytes, in.readAllBytes()));
        }
        // The viewer must stay open after setup with this intent.
        assertFalse(Robolectric.buildActivity(PictureViewActivity.class, viewer).setup().get().isFinishing());

        // Reopened, the room holds what was sent.
        leaveChat(list);
        // Reopened, the chat loads the newest 50 of 55 messages, so indices 0 to 49 hold messages
        // 6 to 55.
        TalkChatActivity again = openChat(list, 0);
        idleUntil(() -> count(again) == 50, 8000);
        // The text that was sent was message 54 of 55, which lands at index 48 of this page.
        assertEquals("I'll be there at 6.", shown(again, 48));
        // Called only to scroll position 49 into view, so that its view holder exists for the
        // check below.
        shown(again, 49);
        assertEquals(View.VISIBLE, ((RecyclerView) again.findViewById(R.id.rv_talk_chat)).findViewHolderForAdapterPosition(49)
                .itemView.findViewById(R.id.iv_talk_chat_image).getVisibility());
    }

    /**
     * Parses a chat reply straight from JSON: a null msg, a null NAME and a missing NAME must not
     * stop the parse.
     */
    @Test
    public void aNullInTheChatReplyKeepsTheTalkAndEveryMessage() throws Exception {
        TalkChatResult chat = (TalkChatResult) new TalkChatResult().parse(new JsonReader(new StringReader(
                "{\"code\":\"00\",\"msg\":null,\"data\":[{\"ID\":\"8\",\"NAME\":null,\"MESSAGE\":\"Hello\"},"
                        + "{\"ID\":\"9\",\"MESSAGE\":\"Bye\"}],\"talk_id\":\"3\",\"title\":\"Night shift\"}")));
        List<String> got = new ArrayList<>();
        for (TalkChatData m : chat.getTalkChatDatas()) got.add(m.getChatId() + " " + m.getName() + " " + m.getMessage());
        // Both the null name and the missing name come back as an empty string, which leaves two
        // spaces in "8  Hello" and "9  Bye".
        assertEquals(Arrays.asList("8  Hello", "9  Bye"), got);
        // The fields that follow the data array are still read after the nulls inside it.
        assertEquals(Arrays.asList("00", "3", "Night shift"), Arrays.asList(chat.getResultCode(), chat.getTalkId(), chat.getTitle()));
    }

    @Test
    public void leavingSelectedTalksTakesThemOffTheList() throws Exception {
        phoneId(PHONE);
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight / Tomorrow at 6 pm works. (1)",
                "[Gyeonggi] Star Lounge Suwon / Manager Star / Evenings only. (1)");

        // Nothing selected: told so, nothing asked.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing ticked, delete only shows a toast.
        list.findViewById(R.id.ll_talk_delete).performClick();
        assertEquals(list.getString(R.string.talk_no_select), ShadowToast.getTextOfLatestToast());
        // Comparing references shows that no new alert dialog was created.
        assertTrue(before == ShadowAlertDialog.getLatestAlertDialog());

        check(list, 0);
        check(list, 1);
        // Ticking every row also ticks the select-all box.
        assertTrue(((android.widget.CheckBox) list.findViewById(R.id.ch_talk_all_delete)).isChecked());
        list.findViewById(R.id.ll_talk_delete).performClick();
        confirm(list.getString(R.string.q_talk_delete));
        // After the leave both rows are gone, so the list shows its empty text.
        expectRows(list, list.getString(R.string.talk_list_no_item));
        assertEquals(list.getString(R.string.talk_delete_success), ShadowToast.getTextOfLatestToast());
        // Leaving sets userExit to Y on the server for each talk left, here talks 1 and 4.
        assertEquals("Y", server(db -> find(db, "talks", "id", "1").getString("userExit")));
        assertEquals("Y", server(db -> find(db, "talks", "id", "4").getString("userExit")));

        // The phone's anonymous talks, left while logged in.
        TalkListActivity anonymous = talks(home, R.id.nav_anounymous_chat);
        // The phone's anonymous talk can be left while a member is logged in.
        expectRows(anonymous, "[Gyeonggi] Star Lounge / StarLounge / Yes, training is provided. (1)");
        check(anonymous, 0);
        anonymous.findViewById(R.id.ll_talk_delete).performClick();
        // Both lists use the same string resources, so the first list's string also serves here.
        confirm(list.getString(R.string.q_talk_delete));
        expectRows(anonymous, list.getString(R.string.talk_list_no_item));
        // The anonymous talk, id 2, is marked as left too.
        assertEquals("Y", server(db -> find(db, "talks", "id", "2").getString("userExit")));
    }

    /**
     * Checks that replies arriving after the user has moved to another tab neither change that tab
     * nor show more than one error.
     */
    @Test
    public void answersThatComeAfterTheUserLeftATalkTabAreNotShown() throws Exception {
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight / Tomorrow at 6 pm works. (1)",
                "[Gyeonggi] Star Lounge Suwon / Manager Star / Evenings only. (1)");
        // The number of toasts so far, so that only new ones are counted below.
        int toasts = ShadowToast.shownToastCount();

        // A talk is left and the user goes to the blocked tab before the server answers (these steps hold its state).
        check(list, 0);
        // The leave request and the switch to the blocked tab both happen while the server's state
        // is held, so the reply comes after the tab has changed.
        server(db -> {
            list.findViewById(R.id.ll_talk_delete).performClick();
            confirm(list.getString(R.string.q_talk_delete));
            tab(list, 1);
            return null;
        });
        // answered() is polled until the stub server has no request outstanding.
        idleUntil(() -> answered(), 8000);
        // The leave still reaches the server even though its screen has moved on.
        assertEquals("Y", server(db -> find(db, "talks", "id", "1").getString("userExit")));

        // With the lists out of service, each tab's list fails after the user has moved on, but the last.
        server(db -> {
            // This flag makes the stub server fail talk-list requests; the pull on the blocked
            // tab, the switch to tab 0 and the switch back make three failing requests.
            db.put("down:talk_list", true);
            pull(list);
            tab(list, 0);
            tab(list, 1);
            return null;
        });
        idleUntil(() -> answered(), 8000);
        idleFor(300);
        // Only the request of the tab shown last may report the error, so exactly one new toast
        // appears.
        assertEquals(list.getString(R.string.process_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount() - toasts);

        // Opened for one talk, as a talk push opens it, the list is left before it comes: no chat opens.
        server(db -> {
            // Lists work again, and a list opened for talk 4 as a push would open it is destroyed
            // before its reply arrives.
            db.remove("down:talk_list");
            Robolectric.buildActivity(TalkListActivity.class, new Intent(home, TalkListActivity.class).putExtra("talkID", "4")
                    .putExtra("talkUserID", "mina")).setup().pause().stop().destroy();
            return null;
        });
        // Lets the reply arrive after that list is gone, and then gives the UI time to handle it.
        idleUntil(() -> answered(), 8000);
        idleFor(300);
    }

    @Test
    public void blockedTalkMovesToTheBlockedListAndBackWhenUnblocked() throws Exception {
        // Talk 4 starts out blocked, so the member tab shows talk 1 only.
        server(db -> find(db, "talks", "id", "4").put("userReject", "Y"));
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight / Tomorrow at 6 pm works. (1)");

        TalkChatActivity chat = openChat(list, 0);
        // Talk 1 holds its 3 seeded messages once the chat has loaded.
        idleUntil(() -> count(chat) == 3, 8000);
        shadowOf(chat).clickMenuItem(R.id.menu_talk_reject);
        confirm(chat.getString(R.string.q_talk_chat_reject));
        // Blocking hides the input row and shows the blocked notice instead.
        idleUntil(() -> chat.findViewById(R.id.ll_talk_input).getVisibility() == View.GONE, 5000);
        assertEquals(chat.getString(R.string.talk_chat_blocked), ((TextView) chat.findViewById(R.id.tv_talk_notice)).getText().toString());
        assertEquals("Y", server(db -> find(db, "talks", "id", "1").getString("userReject")));
        leaveChat(list);
        // With talk 1 now blocked as well, the member tab is empty.
        expectRows(list, list.getString(R.string.talk_list_no_item));

        tab(list, 1);
        // Blocked rows show no last message and no badge, because rows() leaves out hidden parts.
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight", "[Gyeonggi] Star Lounge Suwon / Manager Star");
        list.findViewById(R.id.ll_talk_delete).performClick();
        assertEquals(list.getString(R.string.talk_no_select), ShadowToast.getTextOfLatestToast());
        check(list, 0);
        list.findViewById(R.id.ll_talk_delete).performClick();
        // In the blocked tab, delete with a row ticked asks to unblock rather than to leave.
        confirm(list.getString(R.string.q_talk_not_reject));
        expectRows(list, "[Gyeonggi] Star Lounge Suwon / Manager Star");
        assertEquals("N", server(db -> find(db, "talks", "id", "1").getString("userReject")));

        // Unblocked inside a chat opened from the blocked list: the list is current on return.
        TalkChatActivity blocked = openChat(list, 0);
        // Talk 4, opened from the blocked list, has 2 messages and no input row.
        idleUntil(() -> count(blocked) == 2, 8000);
        assertEquals(View.GONE, blocked.findViewById(R.id.ll_talk_input).getVisibility());
        // The block menu item reads as unblock for a blocked talk.
        assertEquals(blocked.getString(R.string.talk_chat_not_reject), menuTitle(blocked, R.id.menu_talk_reject));
        shadowOf(blocked).clickMenuItem(R.id.menu_talk_reject);
        confirm(blocked.getString(R.string.q_talk_not_reject));
        // talk 4's other side has left, so it still takes no input
        idleUntil(() -> blocked.getString(R.string.talk_chat_member_out).equals(text(blocked.getWindow().getDecorView(), R.id.tv_talk_notice)), 5000);
        // The unblock reaches the server for talk 4.
        assertEquals("N", server(db -> find(db, "talks", "id", "4").getString("userReject")));
        leaveChat(list);
        // The blocked tab's empty text is a string of its own, different from the member tab's.
        expectRows(list, list.getString(R.string.talk_list_black_no_item));

        tab(list, 0);
        // The unread badges are gone, because both talks were read in their chats.
        expectRows(list, "[Seoul] Moonlight Pub / Manager Moonlight / Tomorrow at 6 pm works.",
                "[Gyeonggi] Star Lounge Suwon / Manager Star / Evenings only."); // both read in their chats
    }

    /**
     * The same paging check on the blocked tab, with 25 blocked talks and a first page of 20.
     */
    @Test
    public void aPullWhileTheNextPageIsAskedForShowsEachBlockedTalkOnce() throws Exception {
        server(db -> moreTalks(db, 25, "Y"));
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        tab(list, 1);
        pullThenScrollDown(list, list.findViewById(R.id.recycler_view), 20);
        assertEquals(25, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /**
     * Switches the talk alarm off and then on from the chat menu, checking the menu title, the
     * toast and the server's userPush each time.
     */
    @Test
    public void talkAlarmIsSwitchedOffAndOn() throws Exception {
        MainActivity home = start("mina", "mina1234");
        TalkListActivity list = talks(home, R.id.nav_member_chat);
        TalkChatActivity chat = openChat(list, 0);
        idleUntil(() -> count(chat) == 3, 8000);
        // While the alarm is on, the menu offers to switch it off.
        assertEquals(chat.getString(R.string.talk_chat_alarm_off), menuTitle(chat, R.id.menu_talk_alarm));
        shadowOf(chat).clickMenuItem(R.id.menu_talk_alarm);
        idleUntil(() -> chat.getString(R.string.talk_chat_alarm_off_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("N", server(db -> find(db, "talks", "id", "1").getString("userPush")));
        assertEquals(chat.getString(R.string.talk_chat_alarm_on), menuTitle(chat, R.id.menu_talk_alarm));

        leaveChat(list);
        TalkChatActivity again = openChat(list, 0);
        idleUntil(() -> count(again) == 3, 8000);
        // After a reopen the title still shows the off state, read back from the server.
        assertEquals(again.getString(R.string.talk_chat_alarm_on), menuTitle(again, R.id.menu_talk_alarm));
        shadowOf(again).clickMenuItem(R.id.menu_talk_alarm);
        idleUntil(() -> again.getString(R.string.talk_chat_alarm_on_success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Y", server(db -> find(db, "talks", "id", "1").getString("userPush")));
    }

    @Test
    public void talkPushOpensItsChatForTheMemberOrThePhoneAndRefreshesTheOpenChat() throws Exception {
        // The phone id is needed for the anonymous push at the end of the test.
        phoneId(PHONE);
        Context app = RuntimeEnvironment.getApplication();
        SettingInfo.setPushDoNotNewMsg(app, false); // no quiet hours, whatever the time of the run
        MainActivity home = start("mina", "mina1234");

        // message() returns the new message's id, which is then sent as tm_id in the push.
        String id = server(db -> message(db, "1", "bizkim", "Are you coming?"));
        push("1", id, "mina", "Moonlight", "Are you coming?");
        // Waits until the stub server records the message as pushed, which shows that the app has
        // handled the push.
        idleUntil(() -> "Y".equals(server(db -> find(db, "messages", "id", id).getString("pushed"))), 8000);
        // Tapping the notification starts the launcher activity, which is expected to lead to home
        // and then to the talk list.
        TalkListActivity list = follow(follow(tapNotification("Are you coming?"), MainActivity.class), TalkListActivity.class);
        // The list opens the pushed talk's chat by itself.
        TalkChatActivity chat = autoOpened(list);
        assertEquals("Manager Moonlight", chat.getSupportActionBar().getTitle().toString());
        // 3 seeded messages plus the pushed one make 4, the last at index 3.
        idleUntil(() -> count(chat) == 4, 8000);
        assertEquals("Are you coming?", shown(chat, 3));

        // A push for the chat on screen refreshes it and raises no notification.
        int before = notifications().size();
        String next = server(db -> message(db, "1", "bizkim", "I'll wait at the door."));
        push("1", next, "mina", "Moonlight", "I'll wait at the door.");
        // A push for the chat on screen reloads it to 5 messages without adding a notification.
        idleUntil(() -> count(chat) == 5, 8000);
        assertEquals("I'll wait at the door.", shown(chat, 4));
        assertEquals(before, notifications().size());
        leaveChat(list);

        // An anonymous push opens the phone's talk.
        String anon = server(db -> message(db, "2", "bizlee", "Come by at noon."));
        // The receiver "-" marks a push for the phone's anonymous talk rather than for a member.
        push("2", anon, "-", "StarLounge", "Come by at noon.");
        TalkChatActivity anonChat = autoOpened(follow(follow(tapNotification("Come by at noon."), MainActivity.class), TalkListActivity.class));
        assertEquals("StarLounge", anonChat.getSupportActionBar().getTitle().toString());
        // Talk 2 holds 2 seeded messages plus this one, 3 in all.
        idleUntil(() -> count(anonChat) == 3, 8000);
        assertEquals("Come by at noon.", shown(anonChat, 2));
        // A push for another member only warns: service/PushJobsTest#tappingANotificationOpensItsTargetThroughTheStart.
    }

    /**
     * The user pulls the list and, while the server is still on it (these steps hold its state), scrolls to the
     * end: the next page is asked for too. Starts once the first page's {@code rows} are in; returns once both are
     * answered.
     */
    static void pullThenScrollDown(Activity list, RecyclerView rv, int rows) {
        // Waits until the first page is in and no request is outstanding, so that only the pull
        // and the scroll are in flight afterwards.
        idleUntil(() -> rv.getAdapter().getItemCount() == rows && answered(), 8000);
        // Both gestures are made while the server's state is held, so the refresh and the
        // next-page request are outstanding together.
        server(db -> {
            pull(list);
            rv.scrollBy(0, 100000);
            // Gives the app time to send both requests before the lock is released.
            idleFor(300);
            return null;
        });
        // The two answers come after the lock is released; the short wait after them lets the list
        // apply them.
        idleUntil(() -> answered(), 8000);
        idleFor(300);
    }

    // --- the app as a user runs it

    /** The home screen after the launcher, logged in through the drawer's sign-in row when id is given. */
    static MainActivity start(String id, String pw) {
        // Without an id the home screen is returned logged out.
        MainActivity home = follow(launch(), MainActivity.class);
        if (id == null) return home;
        header(home).findViewById(R.id.nav_sign_in_out).performClick();
        // The drawer's sign-in row starts LoginActivity; follow picks up that start from home.
        Activity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.bt_login).performClick();
        // A successful login starts a new MainActivity, which becomes the returned home screen.
        return follow(login, MainActivity.class);
    }

    /** The right drawer opened; its header (sign-in and talk rows). */
    static View header(MainActivity home) {
        // Clears earlier starts, so that the drawer row's start is the next one recorded.
        drain();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        // Header view 0 holds the sign-in row and the talk rows.
        return ((NavigationView) home.findViewById(R.id.right_drawer)).getHeaderView(0);
    }

    /**
     * Opens the drawer through header and returns the navigation view for menu lookups.
     */
    static NavigationView drawer(MainActivity home) {
        header(home);
        return home.findViewById(R.id.right_drawer);
    }

    /**
     * Taps a header row and returns the TalkListActivity that it started.
     */
    static TalkListActivity talks(MainActivity home, int row) {
        header(home).findViewById(row).performClick();
        return follow(home, TalkListActivity.class);
    }

    /** Forgets activities started on their own so far (started-activity records are app-wide). */
    static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() != null) ;
    }

    /**
     * Sets ANDROID_ID in the secure settings, where the app reads its phone id.
     */
    static void phoneId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** A finger dragging the list down from its top. */
    static void pull(Activity a, int swipeId) {
        // Sends a made-up drag to the SwipeRefreshLayout, since a plain performClick does not
        // start a refresh.
        SwipeRefreshLayout s = a.findViewById(swipeId);
        long t = android.os.SystemClock.uptimeMillis();
        float x = s.getWidth() / 2f;
        // The finger goes down 5 px below the top, at the middle of the width.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Twelve moves, 16 ms and 60 px apart, bring the finger from y 5 to y 725.
        for (int i = 1; i <= 12; i++) s.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 5 + i * 60, 0));
        // The finger lifts at 725, which is 5 + 12 × 60, and 220 ms after it went down.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 725, 0));
        assertTrue("the pull shows the refresh spinner", s.isRefreshing());
        // Robolectric does not draw, so the spinner's move into place is ended here; its end starts the refresh.
        try {
            // mCircleView is a private field of SwipeRefreshLayout, reached by reflection so that
            // its onAnimationEnd can be called.
            java.lang.reflect.Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
            circle.setAccessible(true);
            Object view = circle.get(s);
            view.getClass().getMethod("onAnimationEnd").invoke(view);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field or method fails the test instead of skipping the refresh.
            throw new AssertionError(e);
        }
        // Gives the started refresh time to send its request.
        idleFor(300);
    }

    /**
     * Most talk screens use R.id.swipeRefreshLayout as their swipe layout.
     */
    static void pull(Activity a) {
        pull(a, R.id.swipeRefreshLayout);
    }

    /**
     * Selecting a tab makes the list load that tab; the short wait lets the request go out.
     */
    static void tab(Activity a, int index) {
        ((TabLayout) a.findViewById(R.id.tl_talk_sub_tabs)).getTabAt(index).select();
        idleFor(300);
    }

    /**
     * Fails if no alert dialog is showing or if its message differs, then presses the positive
     * button.
     */
    static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(300);
    }

    /** Each talk row as "title / name / last message (unread)"; the empty text when there is no row. */
    static List<String> rows(Activity a) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // When the list is hidden, the result is its empty text, or no lines at all if that text
        // is hidden too.
        if (rv.getVisibility() != View.VISIBLE) {
            TextView none = a.findViewById(R.id.tv_talk_no_item);
            if (none.getVisibility() == View.VISIBLE) out.add(none.getText().toString());
            return out;
        }
        // Only attached children are read, so rows scrolled out of view do not appear.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View r = rv.getChildAt(i);
            String s = text(r, R.id.tv_talk_title) + " / " + text(r, R.id.tv_talk_name);
            // The message part and the badge are added only when shown; for example, "A / B / Hi
            // (1)" or, for a blocked row, "A / B".
            if (r.findViewById(R.id.ll_talk_message).getVisibility() == View.VISIBLE) s += " / " + text(r, R.id.tv_talk_message);
            if (r.findViewById(R.id.ll_talk_badge).getVisibility() == View.VISIBLE) s += " (" + text(r, R.id.tv_talk_badge) + ")";
            out.add(s);
        }
        return out;
    }

    static void expectRows(Activity a, String... expected) {
        // Hands rows() over as a supplier, so each expectLines check reads the screen again.
        expectLines(() -> rows(a), expected);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Ticks the delete checkbox of an attached row, counted from the top of the visible list.
     */
    static void check(Activity a, int row) {
        ((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.ch_talk_delete).performClick();
        idleFor(100);
    }

    TalkChatActivity openChat(Activity list, int row) {
        // Clears earlier starts, so that autoOpened finds the start made by this tap.
        drain();
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Waits until the row exists before tapping it, since rows appear only after the list's
        // reply.
        idleUntil(() -> rv.getChildCount() > row, 8000);
        rv.getChildAt(row).performClick();
        return autoOpened(list);
    }

    /** The chat the list started for result (1005), created and shown; other starts recorded so far are let go. */
    TalkChatActivity autoOpened(Activity list) {
        // Reset so the loop below scans again and stale requests from an earlier chat are not
        // reused.
        chatReq = null;
        idleUntil(() -> {
            // Reads recorded for-result starts one by one until it reaches a TalkChatActivity
            // start; any other start read on the way is dropped.
            for (ShadowActivity.IntentForResult r; chatReq == null && (r = shadowOf(list).getNextStartedActivityForResult()) != null; )
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(TalkChatActivity.class.getName())) chatReq = r;
            return chatReq != null;
        }, 8000);
        // Request code 1005 marks a chat opened from the talk list.
        assertEquals(1005, chatReq.requestCode);
        // Kept in the field so that leaveChat can run this chat through pause, stop and destroy.
        chatCtl = Robolectric.buildActivity(TalkChatActivity.class, chatReq.intent).setup();
        return chatCtl.get();
    }

    /** Back from the chat to the list that opened it. */
    void leaveChat(Activity list) {
        TalkChatActivity chat = chatCtl.get();
        // The back press lets the chat set its result before it goes away.
        chat.onBackPressed();
        chatCtl.pause().stop().destroy();
        // The list receives the chat's result as if it had returned, which refreshes its rows.
        shadowOf(list).receiveResult(chatReq.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        idleFor(300);
    }

    /**
     * Counts the adapter's items, including those not on screen.
     */
    static int count(TalkChatActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.rv_talk_chat)).getAdapter().getItemCount();
    }

    /** The text of message {@code position}, scrolled into view. */
    static String shown(TalkChatActivity chat, int position) {
        RecyclerView rv = chat.findViewById(R.id.rv_talk_chat);
        // A row that is not laid out has no view holder, so it is scrolled into view first.
        if (rv.findViewHolderForAdapterPosition(position) == null) {
            rv.scrollToPosition(position);
            idleFor(100);
        }
        return text(rv.findViewHolderForAdapterPosition(position).itemView, R.id.tv_talk_chat_message);
    }

    static String menuTitle(Activity a, int item) {
        // A fresh menu run through create and prepare shows the titles for the activity's current
        // state.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu.findItem(item).getTitle().toString();
    }

    // --- pushes

    static void push(String talkId, String messageId, String receiver, String from, String message) {
        // The fields of a talk push, filled in as the messaging service reads them.
        Map<String, String> data = new HashMap<>();
        data.put("message_flag", "talk");
        data.put("talk_id", talkId);
        data.put("tm_id", messageId);
        data.put("from_name", from);
        data.put("message", message);
        data.put("recv_usr_id", receiver);
        data.put("sender_id", "");
        // setupService creates the service, and onMessageReceived is called on it directly with
        // the built message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("push", data, null));
        // Leaves a second for the push's handling, including any server call it makes.
        idleFor(1000);
    }

    static List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow lists every notification posted so far, so callers compare sizes before and
        // after.
        return shadowOf(nm).getAllNotifications();
    }

    /** Taps the notification with that text: the launcher activity starts with its intent. */
    static IntroActivity tapNotification(String text) {
        // The notification is chosen by its EXTRA_TEXT, the message body of the push.
        for (Notification n : notifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                drain();
                // The PendingIntent shadow gives back the intent it was built from, which starts
                // the launcher activity.
                Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
                return Robolectric.buildActivity(IntroActivity.class, tapped).setup().get();
            }
        // No notification with that text fails the test.
        throw new AssertionError("no notification " + text);
    }

    // --- the server's state

    interface Change<T> {
        /**
         * A function that may throw checked exceptions, so JSON edits can be written as lambdas.
         */
        T apply(JSONObject db) throws Exception;
    }

    /**
     * Runs the change under the database lock; any exception from it becomes an AssertionError.
     */
    static <T> T server(Change<T> change) {
        JSONObject db = StubServer.db();
        synchronized (db) {
            try {
                return change.apply(db);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Finds the first item of a collection whose field, read as a string, equals the value; with
     * none, the test fails.
     */
    static JSONObject find(JSONObject db, String coll, String key, String value) {
        JSONArray a = db.optJSONArray(coll);
        for (int i = 0; i < a.length(); i++) if (value.equals(a.optJSONObject(i).optString(key))) return a.optJSONObject(i);
        throw new AssertionError("no " + coll + " " + key + "=" + value);
    }

    /**
     * The messages of one talk, in the order stored on the server.
     */
    static List<JSONObject> messages(JSONObject db, String talk) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = db.optJSONArray("messages");
        for (int i = 0; i < a.length(); i++) if (talk.equals(a.optJSONObject(i).optString("talk"))) out.add(a.optJSONObject(i));
        return out;
    }

    static JSONObject last(List<JSONObject> l) {
        // Expects a non-empty list; an empty one throws.
        return l.get(l.size() - 1);
    }

    /** {@code count} more talks of mina's about ad 1, older than the seed's, blocked by her or not ("Y"/"N"). */
    static Void moreTalks(JSONObject db, int count, String rejected) throws Exception {
        // Each new talk is a copy of talk 1 made through a string round trip, so changing it
        // leaves talk 1 untouched; ids run from 100 to 100 + count − 1.
        for (int i = 0; i < count; i++)
            db.getJSONArray("talks").put(new JSONObject(find(db, "talks", "id", "1").toString()).put("id", String.valueOf(100 + i))
                    .put("date", String.format("2026-01-01 10:%02d:00", i)).put("userReject", rejected));
        // Returns Void so it can serve as the body of a server() lambda.
        return null;
    }

    /** The other side writes in a talk (as the server stores it); returns the message id. */
    static String message(JSONObject db, String talk, String sender, String text) throws Exception {
        // The new id is one above the largest stored id; for example, a highest id of 57 gives 58.
        JSONArray a = db.getJSONArray("messages");
        int id = 0;
        for (int i = 0; i < a.length(); i++) id = Math.max(id, a.getJSONObject(i).optInt("id"));
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        a.put(new JSONObject().put("id", String.valueOf(id + 1)).put("talk", talk).put("sender", sender).put("type", "text")
                .put("text", text).put("datetime", now).put("confirm", "N").put("pushed", "N"));
        // The talk's date is set to the message time, as the server does when a message is stored.
        find(db, "talks", "id", talk).put("date", now);
        // Returned as a string, the same form the push's tm_id and find() use.
        return String.valueOf(id + 1);
    }
}
