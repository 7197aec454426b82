/*
 * Drives the board screens under Robolectric against the stub server and checks what a user would
 * see. Each screen is built from the intent its caller started, and `idleFor`/`idleUntil` run the
 * loopers until lists, toasts or web pages settle. The helpers at the top move through the app as
 * a user does (home, sign-in, drawers, tabs, search, pull) and read titles from the board's
 * RecyclerView. Tests add posts or `down:` failure flags to the stub database while holding its
 * lock; the tests rely on that lock to delay the server's answers until a later user action.
 * `open` records each launch intent in `requests` so that `result` can return a child's result to
 * its caller.
 */
package com.welrelio.apps.playstoreno2.main;

import static com.welrelio.apps.playstoreno2.TestSupport.answered;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static com.welrelio.apps.playstoreno2.TestSupport.started;
import static com.welrelio.apps.playstoreno2.TestSupport.throughAParcel;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.JsonReader;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.firebase.messaging.RemoteMessage;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.TestSupport;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.network.data.BbsData;
import com.welrelio.apps.playstoreno2.network.data.BbsDataResult;
import com.welrelio.apps.playstoreno2.network.data.BbsRippleData;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.service.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

/** Issue 8: the board lists of the customer centre, the friend board's gate, the web boards and the price guide. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

    /**
     * Maps each activity built by `open` to the intent it was built from. `result` needs that same
     * intent, because the caller's shadow finds the pending request by it. Entries are only ever
     * added.
     */
    private static final Map<Activity, Intent> requests = new HashMap<>();

    /** Creates the newest screen of class cls that from (or anything before it) started. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        // Picks the newest intent for `cls` among those that `from`, or a screen before it,
        // started. The screen is then built from that intent and run through create, start and
        // resume.
        Intent started = started(from, cls);
        T a = Robolectric.buildActivity(cls, started).setup().get();
        requests.put(a, started);
        // Gives the new screen's posted work and first requests a turn before the caller looks at
        // it.
        idleFor(100);
        return a;
    }

    /** Gives caller the result child finished with. */
    static void result(Activity caller, Activity child) {
        // A child that has not finished itself is closed as the back key would close it, so the
        // result read next is whatever it had set by then.
        if (!child.isFinishing()) child.onBackPressed();
        // A child not opened through `open` has no entry in `requests`, so a null request intent
        // is passed.
        shadowOf(caller).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idleFor(200);
    }

    /**
     * Home counts as ready once its notice line is visible. `idleUntil` fails with an
     * AssertionError after 10 seconds, which `rows` and `row` also depend on.
     */
    static MainActivity ready(MainActivity home) {
        idleUntil(() -> home.findViewById(R.id.tv_main_notice).getVisibility() == View.VISIBLE, 10000);
        return home;
    }

    /** The home screen after the launcher. */
    static MainActivity home() {
        return ready(open(launch(), MainActivity.class));
    }

    /** Signs in from the right drawer's header, as a user does; returns the new home screen. */
    static MainActivity login(Activity from, String id, String pw) {
        ((NavigationView) from.findViewById(R.id.right_drawer)).getHeaderView(0).findViewById(R.id.nav_sign_in_out).performClick();
        // The login screen is the one the header's sign-in row started from `from`. `signIn` fills
        // it in and waits until it closes.
        LoginActivity login = signIn(open(from, LoginActivity.class), id, pw);
        // `open` also searches the screens before `login`, so this finds the home screen that the
        // finished login screen started.
        return ready(open(login, MainActivity.class));
    }

    static LoginActivity signIn(LoginActivity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.bt_login).performClick();
        // The login screen finishing is taken as the sign-in being done. If it never finishes, the
        // wait fails after 10 seconds.
        idleUntil(login::isFinishing, 10000);
        return login;
    }

    /** Right drawer, "Notices" row: the customer centre. */
    static CommunityCSActivity customerCentre(BaseActivity from) {
        ((DrawerLayout) from.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        ((NavigationView) from.findViewById(R.id.right_drawer)).getMenu().performIdentifierAction(R.id.nav_notice, 0);
        // The drawer was opened without animation, so the menu action runs at once. The customer
        // centre it started is opened here.
        return open(from, CommunityCSActivity.class);
    }

    static int tab(CommunityCSActivity cs) {
        return ((TabLayout) cs.findViewById(R.id.tl_community_sub_tabs)).getSelectedTabPosition();
    }

    static void tab(CommunityCSActivity cs, int position) {
        ((ViewGroup) ((TabLayout) cs.findViewById(R.id.tl_community_sub_tabs)).getChildAt(0)).getChildAt(position).performClick();
        idleFor(300);
    }

    /**
     * Reads only the rows laid out right now. Rows without a title view, such as the search bar at
     * position 0, are skipped.
     */
    static List<String> titles(Activity a) {
        RecyclerView rv = a.findViewById(R.id.recycler_view_bbs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView t = rv.getChildAt(i).findViewById(R.id.tv_bbs_title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

    /** The titles of the first n rows, read by scrolling down the list as a user does (then back to the top). */
    static List<String> titles(Activity a, int n) {
        RecyclerView rv = a.findViewById(R.id.recycler_view_bbs);
        String[] seen = new String[n];
        // Slot k holds adapter position k + 1, because position 0 is the search bar. The loop
        // stops once every slot is filled, the adapter runs out, or p passes n.
        for (int p = 0; p <= n && p < rv.getAdapter().getItemCount() && asList(seen).contains(null); p++) {
            rv.scrollToPosition(p);
            idleFor(20);
            for (int i = 0; i < rv.getChildCount(); i++) {
                int pos = rv.getChildAdapterPosition(rv.getChildAt(i));
                TextView t = rv.getChildAt(i).findViewById(R.id.tv_bbs_title);
                // Positions outside 1..n are ignored. A slot never reached stays null, so
                // comparing the list with the expected titles fails.
                if (t != null && pos >= 1 && pos <= n) seen[pos - 1] = t.getText().toString();
            }
        }
        // Scrolling back to the top lets later `titles(a)` calls see the first rows again.
        rv.scrollToPosition(0);
        idleFor(20);
        return asList(seen);
    }

    /** Waits until the list's first rows are these: first those shown unscrolled (no load-more meanwhile). */
    static void rows(Activity a, String... first) {
        ((RecyclerView) a.findViewById(R.id.recycler_view_bbs)).scrollToPosition(0);
        try {
            // The first wait reads only the unscrolled screen, so no load-more is triggered. It
            // compares the overlap: with four expected titles and three shown, only the first
            // three are checked.
            idleUntil(() -> {
                List<String> shown = titles(a);
                return !shown.isEmpty() && asList(first).subList(0, Math.min(first.length, shown.size())).equals(shown.subList(0, Math.min(first.length, shown.size())));
            }, 10000);
            // The second wait scrolls through the list so rows below the screen are checked too.
            idleUntil(() -> titles(a, first.length).equals(asList(first)), 10000);
        } catch (AssertionError e) {
            // The timeout is rethrown with the rows actually found, which makes a failed wait
            // readable.
            throw new AssertionError("rows shown: " + titles(a, first.length));
        }
    }

    /** Waits until the list holds the row with this title, scrolling it down as a user does, and returns it. */
    static View row(Activity a, String title) {
        RecyclerView rv = a.findViewById(R.id.recycler_view_bbs);
        // A one-slot array, because the lambda cannot assign to a local variable.
        View[] found = new View[1];
        try {
            idleUntil(() -> {
                // Each poll walks positions 0..n and checks the laid-out rows before each scroll.
                // At p == n it only checks, since there is no position n to scroll to.
                for (int p = 0, n = rv.getAdapter().getItemCount(); p <= n; p++) {
                    for (int i = 0; i < rv.getChildCount(); i++) {
                        TextView t = rv.getChildAt(i).findViewById(R.id.tv_bbs_title);
                        if (t != null && t.getText().toString().equals(title)) found[0] = rv.getChildAt(i);
                    }
                    if (found[0] != null) break;
                    if (p < n) rv.scrollToPosition(p);
                    idleFor(50);
                }
                return found[0] != null;
            }, 10000);
        } catch (AssertionError e) {
            throw new AssertionError("no row " + title + " in " + titles(a));
        }
        return found[0];
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String url(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_container)).getLastLoadedUrl();
    }

    /**
     * The type is the spinner's index: 0 searches titles, 1 contents and 2 writers, as the search
     * test uses them.
     */
    static void search(Activity a, int type, String words) {
        ((Spinner) a.findViewById(R.id.sp_bbs_search)).setSelection(type);
        // Gives the spinner's selection callback a turn before the words are typed.
        idleFor(100);
        ((EditText) a.findViewById(R.id.et_bbs_search)).setText(words);
        // Tapping the search row sends the search with the chosen type and words.
        a.findViewById(R.id.ll_bbs_search).performClick();
    }

    /** A post someone else writes meanwhile (e.g. on the web site). */
    static void serverPost(String table, String number, String title) throws Exception {
        JSONObject db = StubServer.db();
        // The post is appended under the database's lock, the same lock the tests hold to delay
        // answers, so it never meets a request midway.
        synchronized (db) {
            // Dated now, not a notice, depth 0 and in its own group (its own number), so it lists
            // as a plain new top-level post.
            db.getJSONArray("posts").put(new JSONObject().put("tbName", table).put("number", number).put("writer", "Hana").put("title", title)
                    .put("content", "<p>" + title + "</p>").put("regDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                    .put("bbsCount", "0").put("recommand", "0").put("isBlind", "FALSE").put("isNotice", "N").put("viewLock", "0")
                    .put("memberType", "0").put("pass", "p").put("groups", number).put("seq", "0").put("depth", "0"));
        }
    }

    static void push(String table, String number) {
        Map<String, String> data = new HashMap<>();
        data.put("message_flag", "common");
        data.put("tbname", table);
        data.put("number", number);
        data.put("from_name", "Jun");
        data.put("message", "New comment");
        // Hands the payload straight to the messaging service, as if it had been delivered. The
        // `common` flag, board table and post number are what the app reads to build the
        // notification.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data, null));
        // Gives the service's notification work a turn.
        idleFor(300);
    }

    static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        // Every notification posted so far, read through the shadowed NotificationManager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void customerCentreOpensOnItsTabAndEachBoardListsItsPostsNewestFirst() {
        MainActivity home = login(home(), "mina", "mina1234");

        // The home screen's customer-centre tile opens the centre on tab 6, the banner request
        // board.
        home.findViewById(R.id.iv_main_custom_center).performClick();
        CommunityCSActivity cs = open(home, CommunityCSActivity.class);
        assertEquals(6, tab(cs));
        rows(cs, "Side banner price", "Banner request for March", "Re: Banner request for March");

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        home.findViewById(R.id.nav_ad_question).performClick();
        // The left drawer's ad-question row opens the same tab.
        assertEquals(6, tab(open(home, CommunityCSActivity.class)));

        cs = customerCentre(home);
        // The right drawer's notices row opens the notice board, tab 3.
        assertEquals(3, tab(cs));
        rows(cs, "Welcome to the app", "Service maintenance tonight", "New job search filters", "Holiday customer center hours");
        // The pinned notice shows its badge; the others count down from the total.
        assertEquals(View.VISIBLE, row(cs, "Welcome to the app").findViewById(R.id.iv_bbs_num).getVisibility());
        assertEquals("3", ((TextView) row(cs, "Service maintenance tonight").findViewById(R.id.tv_bbs_num)).getText().toString());
        assertEquals("1", ((TextView) row(cs, "Holiday customer center hours").findViewById(R.id.tv_bbs_num)).getText().toString());

        // One entry per tab position, 0 to 6. Each holds the first titles expected on that board.
        String[][] boards = {
                {"Best of last month", "Coffee after work?", "First week at a new job"},
                {"Story board rules", "First week at a new job", "Tips for night shifts"},
                {"Looking for a gym buddy in Gangnam", "Coffee after work?", "Anyone in Suwon?"},
                null,
                {"Is the app free?", "How do I register a job ad?", "How do I reset my password?"},
                {"Q&A rules", "Ad pricing?", "Where are my messages?", "Re: Where are my messages?"},
                {"Side banner price", "Banner request for March", "Re: Banner request for March"}};
        for (int t = 0; t < boards.length; t++) {
            // Tab 3's null entry skips the notice board, which was checked just above.
            if (boards[t] == null) continue;
            tab(cs, t);
            rows(cs, boards[t]);
        }
    }

    @Test
    public void aPostWithANullBooleanObjectOrArrayValueLeavesThePostsAfterItInPlace() throws Exception {
        // Post 7 carries an object, a boolean, an array and a null among its values. Post 6 must
        // still be read in full after it.
        BbsDataResult list = (BbsDataResult) new BbsDataResult().parse(new JsonReader(new StringReader(
                "{\"resultCode\":0,\"list\":[{\"number\":\"7\",\"attach1\":{\"url\":\"a.jpg\"},\"isBlind\":true,\"groups\":[1],"
                        + "\"regDate\":null,\"title\":\"Seven\"},{\"number\":\"6\",\"title\":\"Six\"}],\"totalCount\":2}")));
        List<String> got = new ArrayList<>();
        // `attach1` and `isBlind` are joined with no separator, so "7 Seven " means both came back
        // as empty strings rather than "null" or the JSON values.
        for (BbsData post : list.getBbsDatas()) got.add(post.getNumber() + " " + post.getTitle() + " " + post.getAttach1() + post.getIsBlind());
        assertEquals(asList("7 Seven ", "6 Six "), got);
        assertEquals(2, list.getTotalCount());
    }

    @Test
    public void aCommentKeepsItsAdNumberAndDaysThroughAParcel() throws Exception {
        BbsRippleData comment = (BbsRippleData) new BbsRippleData().parse(new JsonReader(new StringReader(
                "{\"rippleNumber\":\"4\",\"rippleComment\":\"Nice\",\"guinNumber\":\"12\",\"advDayCount\":\"3\",\"advDaySum\":\"30\"}")));
        // `throughAParcel` writes the comment to a Parcel and reads it back with the CREATOR. All
        // five fields must survive the round trip.
        BbsRippleData back = throughAParcel(comment, BbsRippleData.CREATOR);
        assertEquals(asList("4", "Nice", "12", "3", "30"),
                asList(back.getRippleNumber(), back.getRippleComment(), back.getGuinNumber(), back.getAdvDayCount(), back.getAdvDaySum()));
    }

    @Test
    public void aBoardListThatFailsAfterTheUserLeftItsTabShowsNothing() throws Exception {
        CommunityCSActivity cs = customerCentre(login(home(), "mina", "mina1234"));
        // The toast count before the loop. No toast may be added by any stale failure below.
        int toasts = ShadowToast.shownToastCount();
        for (int t = 0; t < 7; t++) {
            if (t == 3) continue; // the notice tab is open already
            // Tabs 0–2 load from `bbs_search` and tabs 3–6 from `bbs_cs_search`; the flag makes
            // that endpoint fail.
            String list = t < 3 ? "down:bbs_search" : "down:bbs_cs_search";
            tab(cs, t);
            idleUntil(() -> titles(cs).size() > 0 && answered(), 10000);
            synchronized (StubServer.db()) {            // the server answers once the user has moved on
                StubServer.db().put(list, true);
                search(cs, 0, "rules");                 // an error...
                // The new tab uses the other endpoint, so its own list succeeds. Only the search
                // left behind fails, after its tab is gone.
                tab(cs, t < 3 ? 4 : 1);                 // ...that comes after the user went to another board
            }
            // The lock is released here, so the failing answer arrives. The wait covers every
            // request, and the flag is then cleared for the next tab.
            idleUntil(TestSupport::answered, 10000);
            synchronized (StubServer.db()) { StubServer.db().remove(list); }
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void boardIsSearchedByEachTypeLoadsMoreOnScrollAndRefreshesOnPull() throws Exception {
        CommunityCSActivity cs = customerCentre(home());
        tab(cs, 1);
        rows(cs, "Story board rules", "First week at a new job");

        search(cs, 0, "short story");                       // titles: only the pinned notice is left
        // Worked case for the title search: no post title contains the words, so only the pinned
        // notice stays.
        idleUntil(() -> titles(cs).equals(asList("Story board rules")), 10000);
        search(cs, 1, "short story");                       // contents
        rows(cs, "Story board rules", "First week at a new job", "Tips for night shifts");
        search(cs, 2, "Mina");                              // writers
        rows(cs, "Story board rules", "First week at a new job", "How I saved for a trip", "Learning to mix cocktails");
        search(cs, 0, "cafe");
        rows(cs, "Story board rules", "My favourite cafe in Mapo");
        TextView found = row(cs, "My favourite cafe in Mapo").findViewById(R.id.tv_bbs_title);
        // The search words are highlighted with one background span. "My favourite " is 13
        // characters, so "cafe" starts at 13.
        BackgroundColorSpan[] marks = ((Spanned) found.getText()).getSpans(0, found.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(13, ((Spanned) found.getText()).getSpanStart(marks[0]));

        // An empty search brings back the full board.
        search(cs, 0, "");
        RecyclerView rv = cs.findViewById(R.id.recycler_view_bbs);
        idleUntil(() -> titles(cs).size() > 1 && titles(cs).get(1).equals("First week at a new job"), 10000);
        assertEquals(12, rv.getAdapter().getItemCount());    // search bar, the notice and a page of 10
        // Scrolling 4000 px reaches the bottom and asks for the next page. The count goes from 12
        // to 14, so that page held two posts.
        rv.scrollBy(0, 4000);
        idleUntil(() -> rv.getAdapter().getItemCount() == 14, 10000);
        row(cs, "What I learned this year");
        // Checks the second-to-last laid-out row, which is the end of the first page once the new
        // page is below it.
        assertEquals("Commute stories", titles(cs).get(titles(cs).size() - 2));

        serverPost("comm_board2", "40", "Posted from the web");
        // Scrolled to the top, the list can no longer scroll up, so the SwipeRefreshLayout takes
        // the downward drag as a pull.
        rv.scrollToPosition(0);
        idleFor(200);
        View swipe = cs.findViewById(R.id.swipeRefreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y = 50 to y = 1200 in 30 px steps, 1 ms per pixel of travel. The 1150 px of
        // travel is enough to start a refresh.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y < 1200; y += 30) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
        assertTrue(((SwipeRefreshLayout) swipe).isRefreshing());
        // Robolectric runs the spinner's animation but never calls the view's onAnimationEnd, at which the
        // list is told to refresh: call it as the framework's draw pass would.
        idleFor(500);
        // `mCircleView` is the layout's private spinner view. Both names must match the support
        // library's fields, or the reflection throws.
        Field circle = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        circle.setAccessible(true);
        end.setAccessible(true);
        end.invoke(circle.get(swipe));
        rows(cs, "Story board rules", "Posted from the web", "First week at a new job");
        // After the refresh the list holds only the first page again: the search bar, the notice
        // and ten posts.
        assertEquals(12, rv.getAdapter().getItemCount());
    }

    @Test
    public void aSearchAnsweredWhileTheNextPageIsAskedForReplacesTheNoticeList() throws Exception {
        // Ten extra notices, numbers 101 to 110. The notice board then has more than one page.
        for (int n = 1; n <= 10; n++) serverPost("board_notice", String.valueOf(100 + n), "Update " + n);
        CommunityCSActivity cs = customerCentre(home());
        RecyclerView rv = cs.findViewById(R.id.recycler_view_bbs);
        idleUntil(() -> rv.getAdapter().getItemCount() == 12 && answered(), 10000); // search bar, the notice and a page of 10
        AtomicInteger sent = new AtomicInteger();
        ((PlayStoreApplication) RuntimeEnvironment.getApplication()).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_FINISHED) sent.incrementAndGet();
        });
        // "Update 1" matches two titles, "Update 1" and "Update 10".
        search(cs, 0, "Update 1");
        // The user scrolls down the old list before the search's answer is handled: the next page is asked for.
        long end = System.currentTimeMillis() + 10000;
        while (sent.get() == 0 && System.currentTimeMillis() < end) Thread.sleep(10);
        // This scroll asks for the old list's next page while the search answer is still pending.
        rv.scrollBy(0, 4000);
        idleUntil(TestSupport::answered, 10000);
        rows(cs, "Welcome to the app", "Update 10", "Update 1");
        // The search bar plus three rows, so the late page was not appended to the search result.
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void friendBoardIsOpenOnlyToLoggedInFemaleMembers() {
        MainActivity home = home();
        home.findViewById(R.id.iv_main_bbs_friend).performClick();
        // Tapping the friend tile while logged out shows a warning dialog, which the negative
        // button closes.
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.find_friend_warning), shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        CommunityCSActivity cs = customerCentre(home);
        tab(cs, 2);
        // Logged out, both gate panels show and the list is hidden.
        assertEquals(View.VISIBLE, cs.findViewById(R.id.ll_need_to_general_login).getVisibility());
        assertEquals(View.VISIBLE, cs.findViewById(R.id.ll_need_to_login).getVisibility());
        assertEquals(View.GONE, cs.findViewById(R.id.recycler_view_bbs).getVisibility());
        cs.findViewById(R.id.ll_bbs_write).performClick();
        assertEquals(cs.getString(R.string.bbs_need_general_login), toast());

        // A man logs in through the gate: still refused, and no login button now.
        cs.findViewById(R.id.ll_need_to_login).performClick();
        // `result` hands the login screen's result back to the centre, which updates its gate
        // without being reopened.
        result(cs, signIn(open(cs, LoginActivity.class), "jun", "jun1234"));
        assertEquals(View.VISIBLE, cs.findViewById(R.id.ll_need_to_general_login).getVisibility());
        assertEquals(View.GONE, cs.findViewById(R.id.ll_need_to_login).getVisibility());
        assertEquals(View.GONE, cs.findViewById(R.id.recycler_view_bbs).getVisibility());

        // Signed out again, a woman logs in through the gate and the board opens.
        ((NavigationView) cs.findViewById(R.id.right_drawer)).getHeaderView(0).findViewById(R.id.nav_sign_in_out).performClick();
        // Sign-out starts a new home screen; the centre is reopened from it, and the board is
        // tried again.
        cs = customerCentre(ready(open(cs, MainActivity.class)));
        tab(cs, 2);
        cs.findViewById(R.id.ll_need_to_login).performClick();
        result(cs, signIn(open(cs, LoginActivity.class), "mina", "mina1234"));
        assertEquals(View.GONE, cs.findViewById(R.id.ll_need_to_general_login).getVisibility());
        rows(cs, "Looking for a gym buddy in Gangnam", "Coffee after work?");
    }

    @Test
    public void webBoardsLoadWithTheMembersCookiesAndACommentPushOpensThePost() {
        MainActivity home = login(home(), "mina", "mina1234");
        int[] tiles = {R.id.iv_main_bbs_help, R.id.iv_main_bbs_story, R.id.iv_main_bbs_friend, R.id.iv_main_today, R.id.iv_main_host, R.id.iv_main_queenalba_info};
        String[] tileBoards = {"comm_board3", "comm_board2", "comm_board", "board_lawyer", "board_deal", "board_event"};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            // Each home tile opens a web screen on its board's list page.
            assertEquals("http://board.example/bbs_list.php?tb=" + tileBoards[i], url(open(home, CommunityWebActivity.class)));
        }
        int[] rows = {R.id.nav_comm_1, R.id.nav_comm_2, R.id.nav_comm_3, R.id.nav_guin_3, R.id.nav_cosmetic, R.id.nav_queenalba};
        String[] rowBoards = {"comm_board3", "comm_board2", "comm_board", "board_lawyer", "board_cosmetic", "board_event"};
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals("http://jobsite.example/bbs_list.php?tb=" + rowBoards[i], url(open(home, CommunityWebActivity.class)));
        }
        String cookies = CookieManager.getInstance().getCookie(".jobsite.example");
        // After sign-in, the site's cookies carry the member's id and the app's flags. The cookie
        // string is the assertion message.
        assertTrue(cookies, cookies.contains("happyjob_userid=mina") && cookies.contains("adulsex=2") && cookies.contains("queenalba_app=on"));

        // A comment on a post the user is not reading: a notification, and its tap opens the post's page.
        SettingInfo.setPushDoNotNewMsg(home, false);
        push("comm_board2", "28");
        assertEquals(1, notifications().size());
        // The notification's pending intent opens the intro screen. From there the path runs
        // intro, home, then the post's web page.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, tap).setup().get();
        MainActivity main = open(intro, MainActivity.class);
        assertEquals("http://jobsite.example/bbs_detail.php?tb=comm_board2&bbs_num=28", url(open(main, CommunityWebActivity.class)));
    }

    @Test
    public void qnaAndBannerRequestBoardsShowThePriceGuideFromTheServer() {
        MainActivity home = home();
        home.findViewById(R.id.iv_main_custom_center).performClick();
        CommunityCSActivity cs = open(home, CommunityCSActivity.class);
        String price = ParserInfo.SERVER_URL_HTTP + "/bbs_cs_price.php";
        assertTrue(price.startsWith(System.getProperty("playstoreno2.server")));
        // Tab 6 comes first because the centre opens on it, so no tap is needed.
        for (int t : new int[]{6, 5, 4}) {
            if (t != 6) tab(cs, t);
            idleUntil(() -> titles(cs).size() > 0, 10000);
            View panel = cs.findViewById(R.id.ll_bbs_product_price);
            // The Q&A and banner boards show the price panel, loaded with the guide's URL. The FAQ
            // board, tab 4, hides it.
            assertEquals(t == 4 ? View.GONE : View.VISIBLE, panel.getVisibility());
            if (t != 4) assertEquals(price, shadowOf((WebView) cs.findViewById(R.id.wv_bbs_prodect_price)).getLastLoadedUrl());
        }
    }
}
