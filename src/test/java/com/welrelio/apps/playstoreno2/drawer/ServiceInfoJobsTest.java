/*
 * Robolectric tests that run the app from its launcher to the service-info screen, the version
 * history and the notice popup, and check each against the stub server's JSON database. Each test
 * reaches the home screen with launch and follow, opens a screen through a drawer row or waits for
 * the popup, and then polls with idleUntil for the server's answer before asserting. The private
 * helpers read or change StubServer.db() only while holding that object's lock, and the tests that
 * change it do so before starting the screens that read it.
 */
package com.welrelio.apps.playstoreno2.drawer;

import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static com.welrelio.apps.playstoreno2.TestSupport.shownDialog;
import static com.welrelio.apps.playstoreno2.TestSupport.tap;
import static com.welrelio.apps.playstoreno2.service.PushJobsTest.drawerRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.TestSupport;
import com.welrelio.apps.playstoreno2.common.NoticeUpdate;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Jobs of issue 10: service info, version history and the notice popup. */
@RunWith(RobolectricTestRunner.class)
public class ServiceInfoJobsTest {

    /**
     * Used only to resolve string resources that the popup is compared against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The first screen opened finds no newer version; each later screen is opened after version()
     * has changed the server's first version entry.
     */
    @Test
    public void serviceInfoShowsTheVersionsOpensTheUpdateAndThePolicies() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        ServiceInfoActivity info = drawerRow(home, R.id.nav_about, ServiceInfoActivity.class);
        assertEquals("Current version 1.0R", text(info.findViewById(R.id.tv_current_version)));
        // A visible latest-version label is the sign that the version request has been answered
        // with nothing newer, so the update row must be hidden.
        idleUntil(() -> info.findViewById(R.id.tv_latest_version).getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, info.findViewById(R.id.ll_update_version).getVisibility());

        // A newer version on the server: the update row opens its link, or the home page without one.
        for (String link : new String[] {"https://store.example/playstoreno2", ""}) {
            // Sets version code 2 and name 1.1 on the server, so a fresh screen shows the update
            // row with "1.1R" instead of the latest-version label.
            version(2, "1.1", link);
            // A new screen is opened on each pass so that it requests the changed version again;
            // the first screen, info, keeps its earlier answer.
            ServiceInfoActivity newer = drawerRow(home, R.id.nav_about, ServiceInfoActivity.class);
            idleUntil(() -> newer.findViewById(R.id.ll_update_version).getVisibility() == View.VISIBLE, 10000);
            assertEquals(View.GONE, newer.findViewById(R.id.tv_latest_version).getVisibility());
            assertEquals("Update to version 1.1R", text(newer.findViewById(R.id.tv_update_version)));
            // Tapping the row is expected to start an ACTION_VIEW intent, which is read back from
            // the screen's shadow.
            tap(newer.getWindow().getDecorView(), R.id.ll_update_version);
            Intent view = shadowOf(newer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // For the second pass the link is empty, so the expected URI switches to
            // Constant.HOME_LINK.
            assertEquals(link.isEmpty() ? Constant.HOME_LINK : link, view.getDataString());
        }

        // The terms and the privacy pages.
        tap(info.getWindow().getDecorView(), R.id.tv_policy);
        // Both policy pages open as ServiceInfoDetailActivity started from the first screen and
        // differ only in their title and the page passed to Utils.getWebUrl.
        ServiceInfoDetailActivity terms = follow(info, ServiceInfoDetailActivity.class);
        assertEquals("Terms of service", terms.getSupportActionBar().getTitle());
        // The WebView shadow records the last URL given to it, so this checks what was asked to
        // load, not what was rendered.
        assertEquals(Utils.getWebUrl("dmc_policy.html"), shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(info.getWindow().getDecorView(), R.id.tv_privacy);
        ServiceInfoDetailActivity privacy = follow(info, ServiceInfoDetailActivity.class);
        assertEquals("Privacy policy", privacy.getSupportActionBar().getTitle());
        assertEquals(Utils.getWebUrl("dmc_privacy.html"), shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Reads three notice rows in server order, then checks through the server's count field that
     * expanding a row counts one view and collapsing it counts none.
     */
    @Test
    public void versionHistoryListsTheNoticesAndOpeningOneCountsTheView() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        VerHistoryActivity history = drawerRow(home, R.id.nav_update_info, VerHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recycler_view_ver_history);
        // Rows are counted as attached children, so this waits until all three notices are laid
        // out.
        idleUntil(() -> rows.getChildCount() == 3, 10000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) titles.add(text(rows.getChildAt(i).findViewById(R.id.tv_ver_title)));
        assertEquals(Arrays.asList("Spring event", "Holiday hours", "Version 1.0 released"), titles);

        // Opening a notice shows it and counts the view; tapping it again closes it without counting.
        rows.getChildAt(1).performClick();
        // Row 1 holds notice number 2; its server count reaching 6 shows that the open was
        // counted.
        idleUntil(() -> count("2") == 6, 10000);
        // The count can change before the row shows its content, so the UI is given a short while
        // more before the content is checked.
        idleFor(200);
        TextView content = rows.getChildAt(1).findViewById(R.id.tv_ver_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("The customer center is closed on holidays.", text(content));
        // A second click on the same row collapses it; the half second that follows gives any
        // stray count request time to reach the server.
        rows.getChildAt(1).performClick();
        idleFor(500);
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.tv_ver_content).getVisibility());
        // Opening row 0, notice number 3, raises its count to 1 while notice 2 stays at 6, which
        // proves that the collapse did not count again.
        rows.getChildAt(0).performClick();
        idleUntil(() -> count("3") == 1, 10000);
        assertEquals(6, count("2"));
    }

    /**
     * Covers three starts of the app: the popup is shown, closed without the tick and shown again,
     * then closed with the tick and not shown on the third start.
     */
    @Test
    public void theNoticePopupShowsAtStartOpensItsPostAndCanBeHidden() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        // The popup is found by a view inside it, so null means that no dialog with that view is
        // showing yet.
        idleUntil(() -> popup() != null, 10000);
        Dialog popup = popup();
        assertEquals(app.getString(R.string.do_not_show_agin), text(popup.findViewById(R.id.tv_do_not_show_again)));
        popup.findViewById(R.id.iv_notice_content).performClick();
        Intent post = shadowOf(home).getNextStartedActivity();
        // Tapping the notice picture opens the board post named by the tbName and bbsNumber
        // extras.
        assertEquals(BbsDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(Arrays.asList("board_notice", "4"), Arrays.asList(post.getStringExtra("tbName"), post.getStringExtra("bbsNumber")));
        popup.findViewById(R.id.bt_ok).performClick();
        assertNull(popup());

        // Closed without the tick, it shows again at the next start; with it, it stays hidden.
        follow(launch(), MainActivity.class);
        // The first popup was closed without the tick, so this second start must show it again.
        idleUntil(() -> popup() != null, 10000);
        // The tap goes to the surrounding row, not the checkbox itself, and must still tick the
        // box.
        popup().findViewById(R.id.ll_not_disp).performClick();
        assertTrue(((CheckBox) popup().findViewById(R.id.cb_do_not_show_again)).isChecked());
        popup().findViewById(R.id.bt_ok).performClick();
        // With the tick saved, the third start must show no popup; the helper waits past the point
        // where one would have come.
        assertNoPopupAfterStart(follow(launch(), MainActivity.class));
    }

    /**
     * Starts a second NoticeUpdate from the home screen and finishes that screen before the reply
     * arrives; the late reply must not put up a popup.
     */
    @Test
    public void aNoticeAnsweredAfterItsScreenClosedShowsNoPopup() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        idleUntil(() -> popup() != null, 10000);
        popup().findViewById(R.id.bt_ok).performClick();
        // The update is posted through a Handler on the main looper, the same thread that handles
        // the UI.
        new NoticeUpdate("from_login").start(home, new Handler(Looper.getMainLooper()));
        home.finish();
        // Waits for the outstanding request to be answered, so the null check runs after the late
        // reply.
        idleUntil(TestSupport::answered, 10000);
        assertNull(popup());
    }

    /**
     * Limits notice 3 to user type 1 before the app starts, so a logged-out start shows nothing
     * and the popup appears only once a member logs in.
     */
    @Test
    public void aMembersOnlyNoticeShowsAfterLogin() throws Exception {
        JSONObject db = StubServer.db();
        synchronized (db) {
            // The change is made under the database lock, as every other helper that reaches into
            // the database does.
            notice(db, "3").put("popupUserTypes", new JSONArray().put("1"));
        }
        MainActivity home = follow(launch(), MainActivity.class);
        // Logged out, the restricted notice must not pop up even after the home screen has
        // finished loading.
        assertNoPopupAfterStart(home);

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        ((NavigationView) home.findViewById(R.id.right_drawer)).getHeaderView(0).findViewById(R.id.nav_sign_in_out).performClick();
        LoginActivity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_id)).setText("mina");
        ((EditText) login.findViewById(R.id.et_login_pw)).setText("mina1234");
        // Logging in returns to a new MainActivity, whose start is expected to load the notice
        // again as a member.
        tap(login.getWindow().getDecorView(), R.id.bt_login);
        follow(login, MainActivity.class);
        idleUntil(() -> popup() != null, 10000);
    }

    // --- helpers

    /** The notice popup on screen, or null. */
    private static Dialog popup() {
        // The notice popup is recognised by its picture view, so other dialogs are not counted.
        return shownDialog(R.id.iv_notice_content);
    }

    /** Waits until the home screen has loaded its notice ticker, and a while longer: no popup came. */
    private static void assertNoPopupAfterStart(MainActivity home) {
        idleUntil(() -> home.findViewById(R.id.tv_main_notice).getVisibility() == View.VISIBLE, 10000);
        // Ten rounds of 100 ms on the looper plus 100 ms of real sleep let both posted UI work and
        // work on other threads move forward.
        for (int i = 0; i < 10; i++) {
            idleFor(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of cutting the wait short without notice.
                throw new AssertionError(e);
            }
        }
        assertNull(popup());
    }

    /**
     * Changes only the first entry of the server's versions array; for example, version(2, "1.1",
     * "") sets code 2, name 1.1 and an empty download URL.
     */
    private static void version(int code, String name, String link) throws Exception {
        JSONObject db = StubServer.db();
        synchronized (db) {
            db.getJSONArray("versions").getJSONObject(0).put("versionCode", code).put("versionName", name).put("downloadUrl", link);
        }
    }

    /**
     * A linear search by the notice's number string; the caller must already hold the database
     * lock, and an unknown number fails the test.
     */
    private static JSONObject notice(JSONObject db, String number) {
        JSONArray n = db.optJSONArray("notices");
        for (int i = 0; i < n.length(); i++)
            if (n.optJSONObject(i).optString("number").equals(number)) return n.optJSONObject(i);
        throw new AssertionError("no notice " + number);
    }

    /**
     * optInt returns 0 for a notice without a count field, so a notice that has never been opened
     * reads as 0.
     */
    private static int count(String number) {
        JSONObject db = StubServer.db();
        synchronized (db) {
            return notice(db, number).optInt("count");
        }
    }

    /**
     * Fails with a ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
