/*
 * Drives the app's login-related screens under Robolectric against a stub server whose member
 * records are JSON objects reached through StubServer.db(). Each test starts from the launch flow,
 * moves between screens by following the activities they start, taps views by id, and checks
 * toasts, dialogs, drawer header text, stored settings and the server's member data. The helpers
 * at the bottom wrap the repeated steps. submit and save fill fields, tap, and wait for a toast.
 * loginForResult and loginScreen build the login screen that a caller opened for a result and hand
 * its result code back. member finds a record by user id under the same lock that the tests' edits
 * hold.
 */
package com.welrelio.apps.playstoreno2.login;

import static com.welrelio.apps.playstoreno2.TestSupport.device;
import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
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
import android.app.Fragment;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.drawer.MyPageActivity;
import com.welrelio.apps.playstoreno2.drawer.TalkChatActivity;
import com.welrelio.apps.playstoreno2.drawer.TalkListActivity;
import com.welrelio.apps.playstoreno2.main.BaseActivity;
import com.welrelio.apps.playstoreno2.main.CommunityCSActivity;
import com.welrelio.apps.playstoreno2.main.CommunityWebActivity;
import com.welrelio.apps.playstoreno2.main.IntroActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Log in, log out and my page, from the home screen's drawers and tiles, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Application context shared by every test, used for string resources and for reading the
     * login flag and stored user data through SettingInfo and UserInfo.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInFromTheDrawerTellsEachMistakeThenKeepsTheMemberAndTheSavedId() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        tap(header(home), R.id.nav_sign_in_out);
        // Signing in from the header finishes the home screen rather than keeping it under the
        // login screen, unlike the for-result flows in later tests.
        assertTrue(home.isFinishing());
        LoginActivity login = follow(home, LoginActivity.class);

        // submit returns the latest toast, so an empty id and an empty password each produce their
        // own prompt.
        assertEquals(str(R.string.login_input_id), submit(login, "", "mina1234"));
        assertEquals(str(R.string.login_input_pw), submit(login, "mina", ""));
        // Both empty-field cases are stopped before any request, so the server record still has no
        // lastLogin key.
        assertFalse(member("mina").has("lastLogin")); // nothing was sent
        assertEquals(str(R.string.login_id_error), submit(login, "nobody", "x"));
        assertEquals(str(R.string.login_pw_error), submit(login, "mina", "wrong"));
        // The block flag is set while holding the db object, the same object member locks while
        // scanning the members array.
        synchronized (StubServer.db()) {
            member("jun").put("blocked", true);
        }
        assertEquals(str(R.string.login_do_not_use_error), submit(login, "jun", "jun1234"));
        // None of the failed attempts turned the stored login flag on.
        assertFalse(SettingInfo.getLogin(app));

        ((CheckBox) login.findViewById(R.id.cb_save_id)).setChecked(true);
        // The id and password are correct, so the screen finishes instead of toasting, and submit
        // returns null.
        submit(login, "mina", "mina1234");
        assertTrue(login.isFinishing());
        assertTrue(SettingInfo.getLogin(app));
        // The stored id, password and gender type come from this login.
        assertEquals("mina", UserInfo.getUserId(app));
        assertEquals("mina1234", UserInfo.getUserPW(app));
        assertEquals("girl", UserInfo.getUserGenderType(app));
        assertTrue(member("mina").has("lastLogin"));
        // After the login, device() reports this member's id.
        assertEquals("mina", device().getString("user_id"));

        // The finished login screen leads to a new home screen, whose header now shows the
        // member's nickname, membership type and the sign-out label.
        MainActivity again = follow(login, MainActivity.class);
        assertEquals(app.getString(R.string.user_nick_name, "Mina"), headerText(again, R.id.tv_nick_name));
        assertEquals(str(R.string.general_member), headerText(again, R.id.tv_member_type));
        assertEquals(str(R.string.sing_out), headerText(again, R.id.tv_sign_in_out));

        // The next time the login screen opens, the saved id is filled in; its three web pages open.
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen shows the id saved by the checked box, and the box itself is
        // restored.
        assertEquals("mina", ((EditText) next.findViewById(R.id.et_login_id)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_save_id)).isChecked());
        // The two arrays pair up by index: tapping buttons[i] must open a web screen whose WebView
        // last loaded pages[i].
        String[] pages = {ParserInfo.JOIN_PAGE, ParserInfo.FIND_ID, ParserInfo.FIND_PW};
        int[] buttons = {R.id.bt_join, R.id.bt_find_id, R.id.bt_find_pw};
        for (int i = 0; i < 3; i++) {
            // Each tap comes from the same login screen, and follow picks up the web screen that
            // this tap started.
            tap(next.getWindow().getDecorView(), buttons[i]);
            CommunityWebActivity web = follow(next, CommunityWebActivity.class);
            assertEquals(pages[i], shadowOf((WebView) web.findViewById(R.id.web_container)).getLastLoadedUrl());
        }
    }

    @Test
    public void theMemberChatRowAndAPushForAMemberLogInAndOpenTheMembersTalks() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        tap(header(home), R.id.nav_member_chat);
        // While logged out, the member chat row asks to log in, and confirming starts the login
        // for a result with request code 1006.
        okOnDialog(R.string.q_login);
        TalkListActivity talks = loginForResult(home, 1006, "mina", "mina1234", TalkListActivity.class);
        assertEquals("mina", talks.getIntent().getStringExtra("talkUserID"));
        RecyclerView list = talks.findViewById(R.id.recycler_view);
        // The talk list fills asynchronously, so the test waits up to 10000 ms for the adapter to
        // report mina's two talks.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);

        // A talk push for a member while logged out: the warning, then the login, then that talk.
        SettingInfo.setLogin(app, false);
        // A notification intent to the intro screen names talk 3 for jun while nobody is logged
        // in.
        Intent push = new Intent(app, IntroActivity.class)
                .setAction("com.welrelio.apps.playstoreno2.intent.action.go_to_notification")
                .putExtra("type", "talk").putExtra("talk_id", "3").putExtra("recvUserId", "jun");
        MainActivity pushed = follow(Robolectric.buildActivity(IntroActivity.class, push).setup().get(), MainActivity.class);
        // The home screen reached from the push warns that the push belongs to jun before it asks
        // for the login.
        okOnDialog(app.getString(R.string.push_other_user_warning, "jun"));
        talks = loginForResult(pushed, 1007, "jun", "jun1234", TalkListActivity.class);
        assertEquals("3", talks.getIntent().getStringExtra("talkID"));
        assertEquals("jun", talks.getIntent().getStringExtra("talkUserID"));
        // started returns the intent the talk list launched, and its talk id must match the push's
        // talk_id.
        Intent chat = started(talks, TalkChatActivity.class); // the list opens that talk itself
        assertEquals(TalkChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3", chat.getStringExtra("talkID"));
    }

    @Test
    public void theFriendBoardGateChecksAgainAfterLoginAndLists() {
        MainActivity home = follow(launch(), MainActivity.class);
        navItem(home, R.id.nav_notice);
        CommunityCSActivity cs = follow(home, CommunityCSActivity.class);
        ((TabLayout) cs.findViewById(R.id.tl_community_sub_tabs)).getTabAt(2).select();
        // A short idle lets the selected tab's fragment attach, and that fragment is found by the
        // tag community_tag_2 for tab index 2.
        idleFor(300);
        Fragment friend = cs.getFragmentManager().findFragmentByTag("community_tag_2");
        View board = friend.getView();
        // While logged out, the friend board shows its login prompt panel instead of the posts.
        assertEquals(View.VISIBLE, board.findViewById(R.id.ll_need_to_general_login).getVisibility());
        tap(board, R.id.ll_need_to_login);

        ShadowActivity.IntentForResult asked = forResult(cs);
        LoginActivity login = loginScreen(cs, asked.intent);
        submit(login, "mina", "mina1234");
        // A successful login here ends with result code 100. The login screen was built separately
        // from cs, so that code is handed back by hand with receiveResult.
        assertEquals(100, shadowOf(login).getResultCode());
        shadowOf(cs).receiveResult(asked.intent, 100, null);
        RecyclerView posts = board.findViewById(R.id.recycler_view_bbs);
        idleUntil(() -> posts.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, board.findViewById(R.id.ll_need_to_general_login).getVisibility());
        // 1 + 4 is the board's search header row plus the four friend posts.
        assertEquals(1 + 4, posts.getAdapter().getItemCount()); // the search header and the four friend posts
        assertEquals(app.getString(R.string.user_nick_name, "Mina"), headerText(cs, R.id.tv_nick_name));
    }

    @Test
    public void logOutFromTheDrawerHeaderTellsTheServerAndShowsANonMember() throws Exception {
        // Starts with bizkim's login kept, so the start flow logs in as a company member.
        MainActivity home = loggedIn("bizkim", "biz1234");
        assertEquals(app.getString(R.string.user_nick_name, "Moonlight"), headerText(home, R.id.tv_nick_name));
        assertEquals(str(R.string.company_member), headerText(home, R.id.tv_member_type));
        assertEquals("bizkim", device().getString("user_id"));

        // The record's user_id is renamed, so the server cannot match bizkim. The logout toasts
        // failure, and the login flag and the home screen stay.
        synchronized (StubServer.db()) { // the server does not know the member: the logout fails
            member("bizkim").put("user_id", "bizkim-gone");
        }
        tap(header(home), R.id.nav_sign_in_out);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(str(R.string.login_out_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(SettingInfo.getLogin(app));
        assertFalse(home.isFinishing());

        synchronized (StubServer.db()) {
            member("bizkim-gone").put("user_id", "bizkim");
        }
        // Clears the failure toast so that the wait below only ends on the toast from this second
        // logout.
        ShadowToast.reset();
        tap(header(home), R.id.nav_sign_in_out);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals(str(R.string.login_out_success), ShadowToast.getTextOfLatestToast());
        idleUntil(() -> device().optString("user_id").isEmpty(), 10000); // registered again without the member (the start's registrations may land after the logout)
        assertFalse(SettingInfo.getLogin(app));
        // A successful logout finishes home, and the next home screen shows the non-member header
        // with the sign-in label.
        assertTrue(home.isFinishing());
        MainActivity again = follow(home, MainActivity.class);
        assertEquals(str(R.string.non_member), headerText(again, R.id.tv_nick_name));
        assertEquals(str(R.string.need_to_login), headerText(again, R.id.tv_member_type));
        assertEquals(str(R.string.sing_in), headerText(again, R.id.tv_sign_in_out));
    }

    @Test
    public void myPageAsksForLoginThenShowsAndSavesTheMembersData() throws Exception {
        MainActivity out = follow(launch(), MainActivity.class);
        navItem(out, R.id.nav_mypage);
        okOnDialog(R.string.q_login);
        // From a logged-out drawer, confirming the dialog starts the login for a result with
        // request code 0 and finishes the home screen.
        assertEquals(0, forResult(out).requestCode);
        assertTrue(out.isFinishing());

        MainActivity home = loggedIn("mina", "mina1234");
        navItem(home, R.id.nav_mypage);
        MyPageActivity page = follow(home, MyPageActivity.class);
        TextView id = page.findViewById(R.id.tv_my_id);
        // The member data loads asynchronously, so the test waits until the id view is filled.
        idleUntil(() -> id.getText().length() > 0, 10000);
        assertEquals("mina", id.getText().toString());
        assertEquals("Kim Mina", text(page, R.id.tv_my_name));
        assertEquals("010-1111-2222", text(page, R.id.tv_my_phone));
        assertEquals("Mina", text(page, R.id.et_my_nick));
        assertEquals("mina@example.com", text(page, R.id.et_my_email));
        assertEquals(4, ((Spinner) page.findViewById(R.id.sp_my_job_type)).getSelectedItemPosition());
        assertTrue(((CheckBox) page.findViewById(R.id.cb_my_sms)).isChecked());

        ((EditText) page.findViewById(R.id.et_my_nick)).setText("Mina K");
        ((EditText) page.findViewById(R.id.et_my_email)).setText("mk@example.com");
        ((Spinner) page.findViewById(R.id.sp_my_job_type)).setSelection(2);
        // An empty old password is refused with its own prompt before anything is sent.
        assertEquals(str(R.string.mypage_input_old_pw), save(page, "", ""));
        assertEquals(str(R.string.login_pw_error), save(page, "wrong", "mina5678"));
        // The wrong old password leaves the server's nickname unchanged.
        assertEquals("Mina", member("mina").getString("nickName"));
        assertEquals(str(R.string.mypage_modify_success), save(page, "mina1234", "mina5678"));
        JSONObject m = member("mina");
        assertEquals("Mina K", m.getString("nickName"));
        assertEquals("mk@example.com", m.getString("user_email"));
        // Spinner position 2 is saved as job_type "2", and the new password replaces pass.
        assertEquals("2", m.getString("job_type"));
        assertEquals("mina5678", m.getString("pass"));

        // Back returns to a home screen whose header already carries the new nickname.
        page.onBackPressed();
        MainActivity back = follow(page, MainActivity.class);
        assertEquals(app.getString(R.string.user_nick_name, "Mina K"), headerText(back, R.id.tv_nick_name));
        navItem(back, R.id.nav_mypage);
        MyPageActivity reopened = follow(back, MyPageActivity.class);
        // The reopened page loads again from the server, so it waits for the saved nickname to
        // appear.
        idleUntil(() -> text(reopened, R.id.et_my_nick).equals("Mina K"), 10000);
        assertEquals("mk@example.com", text(reopened, R.id.et_my_email));
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.sp_my_job_type)).getSelectedItemPosition());
    }

    @Test
    public void aCompanyMemberRegistersAJobAdFromTheTileAndTheDrawerOthersAreWarned() {
        MainActivity home = loggedIn("bizkim", "biz1234");
        // For a company member, the job-ad tile finishes home and opens the registration page on
        // the my page screen.
        tap(home.getWindow().getDecorView(), R.id.iv_main_guin_regist);
        assertTrue(home.isFinishing());
        assertRegistrationPage(follow(home, MyPageActivity.class));
        // The first home screen finished, so a new start is needed before trying the drawer item.
        home = loggedIn("bizkim", "biz1234");
        tap(drawer(home, Gravity.START), R.id.nav_guin_write);
        assertTrue(home.isFinishing());
        assertRegistrationPage(follow(home, MyPageActivity.class));

        // jun is not a company member, so both entry points show the registration warning instead.
        home = loggedIn("jun", "jun1234");
        tap(drawer(home, Gravity.START), R.id.nav_guin_write);
        okOnDialog(R.string.register_guin_warning);
        // Confirming the warning from the drawer starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        // Clears dialogs so that the next okOnDialog reads the tile's warning and not the
        // drawer's.
        ShadowAlertDialog.reset();
        tap(home.getWindow().getDecorView(), R.id.iv_main_guin_regist);
        okOnDialog(R.string.register_guin_warning);
        // From the tile, confirming the warning opens the login screen for a result.
        ShadowActivity.IntentForResult toLogin = forResult(home);
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertFalse(home.isFinishing()); // it stays under the login for its result
    }

    // --- helpers

    private void assertRegistrationPage(MyPageActivity page) {
        // The registration page is the my page screen opened with modify set to true, whose
        // WebView loaded MYPAGE_GUIN_REGIST.
        assertTrue(page.getIntent().getBooleanExtra("modify", false));
        assertEquals(ParserInfo.MYPAGE_GUIN_REGIST, shadowOf((WebView) page.findViewById(R.id.web_container)).getLastLoadedUrl());
    }

    /** The start with a kept login (it logs in again), up to the home screen. */
    private MainActivity loggedIn(String id, String pw) {
        // Dropping earlier dialogs means okOnDialog after this start only sees dialogs from it.
        ShadowAlertDialog.reset();
        // The flag and credentials are stored before launch, so the start flow logs in again with
        // them.
        SettingInfo.setLogin(app, true);
        UserInfo.setUserId(app, id);
        UserInfo.setUserPW(app, pw);
        return follow(launch(), MainActivity.class);
    }

    /** The caller stays under the login screen (it did not finish): logs in and hands the result back. */
    private <T extends Activity> T loginForResult(Activity caller, int code, String id, String pw, Class<T> cls) {
        // Fetches the login request the caller started and checks that its request code matches
        // the flow that triggered it, such as 1006 for the member chat.
        ShadowActivity.IntentForResult asked = forResult(caller);
        assertEquals(code, asked.requestCode);
        assertFalse(caller.isFinishing());
        LoginActivity login = loginScreen(caller, asked.intent);
        submit(login, id, pw);
        assertTrue(login.isFinishing());
        // The login screen itself starts nothing, so which screen comes next is decided by the
        // caller once it gets the result.
        assertNull(shadowOf(login).getNextStartedActivity());
        // Passes the login screen's own result code back to the caller, as the system would on
        // return.
        shadowOf(caller).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
        return follow(caller, cls);
    }

    /** The activity {@code a} started for a result (taken off the started list too). */
    private static ShadowActivity.IntentForResult forResult(Activity a) {
        // The for-result start also appears on the plain started list. Dropping it there keeps
        // later getNextStartedActivity or follow calls from picking up the login screen again.
        shadowOf(a).getNextStartedActivity();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    private LoginActivity loginScreen(Activity caller, Intent intent) {
        // Built from the caller's own request intent, so the login screen sees the same extras.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Gives the built screen a calling activity and marks it as not the task root, as when it
        // is opened for a result from caller.
        shadowOf(login).setCallingActivity(caller.getComponentName());
        shadowOf(login).setIsTaskRoot(false);
        return login;
    }

    /** Types the id and password, taps log in and returns the toast (null when the login went through). */
    private String submit(LoginActivity login, String id, String pw) {
        // Clears old toasts so that a message from an earlier submit is not read as this one's.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        tap(login.getWindow().getDecorView(), R.id.bt_login);
        // Waits up to 10000 ms for either outcome, a toast for a rejected login or the screen
        // finishing for an accepted one.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || login.isFinishing(), 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private String save(MyPageActivity page, String oldPw, String newPw) {
        ShadowToast.reset();
        ((EditText) page.findViewById(R.id.et_my_old_pw)).setText(oldPw);
        ((EditText) page.findViewById(R.id.et_my_new_pw)).setText(newPw);
        tap(page.getWindow().getDecorView(), R.id.bt_my_modify);
        // Unlike submit, this waits only for a toast, so each save case used here must toast,
        // success included.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private void okOnDialog(int message) {
        okOnDialog(str(message));
    }

    private void okOnDialog(String message) {
        // Reads the most recent dialog, and its message text must match exactly before OK is
        // pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A short idle lets the work started by the positive button run before the next check.
        idleFor(100);
    }

    private static View drawer(BaseActivity a, int gravity) {
        DrawerLayout layout = a.findViewById(R.id.drawer_layout);
        // Opens without animation, and the whole DrawerLayout is returned as the root that tap
        // searches by id.
        layout.openDrawer(gravity, false);
        return layout;
    }

    private static View header(BaseActivity a) {
        drawer(a, Gravity.END);
        // The end-side drawer holds right_drawer, whose first header view carries the sign-in row
        // and the member's name and type.
        return ((NavigationView) a.findViewById(R.id.right_drawer)).getHeaderView(0);
    }

    private static void navItem(BaseActivity a, int item) {
        drawer(a, Gravity.END);
        ((NavigationView) a.findViewById(R.id.right_drawer)).getMenu().performIdentifierAction(item, 0);
        idleFor(100);
    }

    private static String headerText(BaseActivity a, int id) {
        return ((TextView) header(a).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String str(int id) {
        return app.getString(id);
    }

    /**
     * Scans the members array for the matching user_id and returns that record object itself, so
     * put calls on it change the server's data.
     */
    private static JSONObject member(String id) throws Exception {
        JSONObject db = StubServer.db();
        synchronized (db) {
            JSONArray members = db.getJSONArray("members");
            for (int i = 0; i < members.length(); i++)
                if (members.getJSONObject(i).getString("user_id").equals(id)) return members.getJSONObject(i);
        }
        // An unknown id fails the test rather than returning null.
        throw new AssertionError("no member " + id);
    }
}
