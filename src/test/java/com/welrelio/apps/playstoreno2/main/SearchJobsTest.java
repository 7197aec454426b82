/*
 * Robolectric tests that drive the toolbar search, the job-seeker list and résumé registration as
 * a user would, against the stub server's data, and check what the lists show. Each test reaches
 * the home screen through launch() and follow(). The helper search() then opens the search screen,
 * and find() types words and taps the search button. Spinner choices made with select() stay in
 * force for every later find() call, so a test puts a spinner back to position 0 before it checks
 * another filter. Other tests set a stub-server "down:" flag or clear
 * PlayStoreApplication.searchAreaMap to reach the paths where the area list fails or answers late.
 */
package com.welrelio.apps.playstoreno2.main;

import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static com.welrelio.apps.playstoreno2.TestSupport.started;
import static com.welrelio.apps.playstoreno2.TestSupport.tap;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.LINE_ADS_1;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.TIERS;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.backOnceTheAreasCame;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.concat;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.expect;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.login;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.open;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.scrollToEnd;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.select;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.detail.PersonDetailActivity;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The toolbar's search (job ads and job seekers), the job-seeker list and résumé registration, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /**
     * Titles of the first page of job seekers, in list order. The person-list checks below reuse
     * them, so the stub server's seeker data and this order must agree.
     */
    static final String[] SEEKERS_1 = {"Office work abroad", "Club lounge hostess", "Karaoke bar staff", "First job, pub server",
            "Dessert cafe veteran", "Western cuisine cook", "Event staff, any day", "Karaoke counter, evenings",
            "Lounge manager seeking work", "Friendly server, weekends"};
    /**
     * The second and last page: one scroll to the end appends these two, and no further page
     * follows.
     */
    static final String[] SEEKERS_2 = {"Kitchen staff, night shifts ok", "Barista with 2 years experience"};

    /**
     * Used to resolve the resource strings that shown text and toasts are compared with.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void searchFindsJobAdsByWordsAreaAndType() {
        // Before any words are typed, the list shows TIERS followed by LINE_ADS_1, the unfiltered
        // ads.
        SearchActivity search = search(follow(launch(), MainActivity.class));
        RecyclerView rv = search.findViewById(R.id.recycler_view);
        expect(rv, 1, concat(TIERS, LINE_ADS_1));

        // The expected list repeats titles, so expect checks every row's count and order, not only
        // which titles match.
        find(search, "lounge");
        expect(rv, 1, "Lounge hostess, flexible hours", "Lounge manager", "Lounge hostess, flexible hours", "Lounge manager", "Lounge server");
        // The city choice stays set for the next find, so the same words now give the shorter list
        // without "Lounge server".
        select(search, R.id.sp_city, 2); // Gyeonggi
        find(search, "lounge");
        expect(rv, 1, "Lounge hostess, flexible hours", "Lounge manager", "Lounge hostess, flexible hours", "Lounge manager");
        // The city goes back to 0 first, so only the type narrows the next search; empty words
        // then list every ad of that type.
        select(search, R.id.sp_city, 0);
        select(search, R.id.sp_type, 2); // Karaoke
        find(search, "");
        expect(rv, 1, "Karaoke room attendant", "Karaoke room attendant", "Karaoke counter", "Night shift staff");
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_item).getVisibility());
        // Opening a result row returns the ad's detail screen, whose intent carries the ad number
        // "9" as the numberID extra.
        assertEquals("9", open(search, rv, 3).getIntent().getStringExtra("numberID"));

        // A query with no hits leaves no rows and switches tv_no_item from GONE to VISIBLE with
        // the no-item string.
        find(search, "no such words");
        expect(rv, 1);
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_item).getVisibility());
        assertEquals(app.getString(R.string.guin_search_no_item), shown(search, R.id.tv_no_item));
    }

    @Test
    public void searchFindsJobSeekersByWordsAreaTypeGenderAndAgeAndOpensTheirResume() {
        // The second sub-tab switches the search to job seekers; the 500 ms idle lets that tab's
        // first load run before the list is read.
        SearchActivity search = search(follow(launch(), MainActivity.class));
        ((TabLayout) search.findViewById(R.id.tl_search_sub_tabs)).getTabAt(1).select();
        idleFor(500);
        RecyclerView rv = search.findViewById(R.id.recycler_view);
        expect(rv, 1, SEEKERS_1);
        scrollToEnd(rv); // the next page once, then nothing more
        expect(rv, 1, concat(SEEKERS_1, SEEKERS_2));
        // A second scroll to the end followed by 1.5 s of idling must leave the list unchanged,
        // which shows that no third page is appended.
        scrollToEnd(rv);
        idleFor(1500);
        expect(rv, 1, concat(SEEKERS_1, SEEKERS_2));
        // Back to the top, where the search panel heads the list.
        rv.scrollToPosition(0);
        idleFor(500);

        // Across both pages, "cook" matches only one seeker.
        find(search, "cook");
        expect(rv, 1, "Western cuisine cook");
        // With Seoul chosen and no words, a second-page seeker also appears, so the area filter
        // runs on the server's whole list and not only on the page already shown.
        select(search, R.id.sp_city, 1); // Seoul
        find(search, "");
        expect(rv, 1, "Club lounge hostess", "First job, pub server", "Event staff, any day", "Friendly server, weekends",
                "Barista with 2 years experience");
        // Gender is added to the city filter: of the five Seoul seekers, the one not listed as
        // female drops out.
        select(search, R.id.sp_guin_person_type, 2); // Female
        find(search, "");
        expect(rv, 1, "Club lounge hostess", "First job, pub server", "Friendly server, weekends", "Barista with 2 years experience");
        // City and gender go back to 0, so the type is the only filter in this search.
        select(search, R.id.sp_city, 0);
        select(search, R.id.sp_guin_person_type, 0);
        select(search, R.id.sp_type, 5); // Restaurant
        find(search, "");
        expect(rv, 1, "Western cuisine cook", "Kitchen staff, night shifts ok");
        // Type back to 0, so the age range is the only filter in the next search.
        select(search, R.id.sp_type, 0);

        // Ages 30 to 35: a lower bound pushes the upper one up; an upper bound below it is refused.
        select(search, R.id.sp_age, 3);
        // Choosing lower bound 3 moves the upper spinner to "35".
        assertEquals("35", String.valueOf(((android.widget.Spinner) search.findViewById(R.id.sp_sub_age)).getSelectedItem()));
        // Upper position 1 lies below the lower bound, so the error_select_age toast shows and the
        // upper spinner stays at "35".
        select(search, R.id.sp_sub_age, 1);
        assertEquals(app.getString(R.string.error_select_age), ShadowToast.getTextOfLatestToast());
        assertEquals("35", String.valueOf(((android.widget.Spinner) search.findViewById(R.id.sp_sub_age)).getSelectedItem()));
        find(search, "");
        // With ages 30 to 35 and no other filter, three first-page seekers remain.
        expect(rv, 1, "Club lounge hostess", "Karaoke counter, evenings", "Lounge manager seeking work");

        // Scrolling and idling bind a view holder at adapter position 2;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        rv.scrollToPosition(2);
        idleFor(300);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The résumé screen loads the person-detail web page for number "5" and titles its action
        // bar with person_detail_info.
        PersonDetailActivity resume = follow(search, PersonDetailActivity.class);
        assertEquals(ParserInfo.SERVER_URL_PERSON_DETAIL_WEB + "5",
                shadowOf((WebView) resume.findViewById(R.id.web_container)).getLastLoadedUrl());
        assertEquals(app.getString(R.string.person_detail_info), resume.getSupportActionBar().getTitle());
    }

    @Test
    public void theJobSeekerTabOpensAfterTheAreaListFailed() throws Exception {
        // Reaches the home screen first, so that emptying the area map and failing its request
        // below only affect the search screen opened next.
        MainActivity home = follow(launch(), MainActivity.class);
        PlayStoreApplication.searchAreaMap.clear(); // a new process: the areas are not in yet
        // The lock is the stub server's JSON db. The "down:" flag makes the search-area request
        // fail.
        synchronized (StubServer.db()) { StubServer.db().put("down:search_area_result", true); }
        shadowOf(home).clickMenuItem(R.id.action_serach);
        SearchActivity search = follow(home, SearchActivity.class);
        // Waits up to 10 s for the process_error toast, so the area request has surely failed
        // before the tab is used.
        idleUntil(() -> app.getString(R.string.process_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        ((TabLayout) search.findViewById(R.id.tl_search_sub_tabs)).getTabAt(1).select();
        idleFor(500);
        expect(search.findViewById(R.id.recycler_view), 1, SEEKERS_1);
    }

    @Test
    public void theAreaListAnsweredWhileTheUserIsAwayShowsTheSearchOnReturn() {
        // The areas are cleared while the server stays up, so the search screen opens before its
        // area list has answered.
        MainActivity home = follow(launch(), MainActivity.class);
        PlayStoreApplication.searchAreaMap.clear();
        shadowOf(home).clickMenuItem(R.id.action_serach);
        // The helper returns to the started search screen once the areas have come; the list must
        // then be built and show the unfiltered ads.
        SearchActivity search = backOnceTheAreasCame(started(home, SearchActivity.class), SearchActivity.class);
        idleUntil(() -> search.findViewById(R.id.recycler_view) != null, 10000);
        expect(search.findViewById(R.id.recycler_view), 1, concat(TIERS, LINE_ADS_1));
    }

    @Test
    public void jobSeekersAndResumeRegistrationOpenFromTheHomeAndTheDrawerButNotForACompany() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        // The home screen's person tile opens PersonActivity; its list view appears only after the
        // first page loads, hence the wait.
        tap(home.getWindow().getDecorView(), R.id.iv_main_person);
        PersonActivity persons = follow(home, PersonActivity.class);
        idleUntil(() -> persons.findViewById(R.id.recycler_view) != null, 10000);
        expect(persons.findViewById(R.id.recycler_view), 1, SEEKERS_1);
        // The drawer's person row, tapped on the person screen itself, opens a fresh
        // PersonActivity with the same first page.
        tap(persons.findViewById(R.id.drawer_layout), R.id.nav_person);
        PersonActivity again = follow(persons, PersonActivity.class);
        idleUntil(() -> again.findViewById(R.id.recycler_view) != null, 10000);
        expect(again.findViewById(R.id.recycler_view), 1, SEEKERS_1);

        // A visitor registers a résumé from the home tile, then from the drawer; saved, the seekers show.
        home = follow(launch(), MainActivity.class);
        // Each pair holds a root choice (0 for the decor view, 1 for the drawer) and the id to
        // click, so both entry points go through the same checks.
        for (int[] from : new int[][] {{0, R.id.iv_main_nonmember_regist}, {1, R.id.nav_person_write}}) {
            View root = from[0] == 0 ? home.getWindow().getDecorView() : home.findViewById(R.id.drawer_layout);
            root.findViewById(from[1]).performClick();
            // The form is started for a result, and receiveResult later hands that result back
            // with the same intent.
            org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(1002, request.requestCode);
            // Robolectric only records started activities, so the form is built by hand from the
            // recorded intent.
            PersonDetailActivity form = org.robolectric.Robolectric.buildActivity(PersonDetailActivity.class, request.intent).setup().get();
            WebView page = form.findViewById(R.id.web_container);
            assertEquals(ParserInfo.SERVER_URL_PERSON_WRITE_WEB, shadowOf(page).getLastLoadedUrl());
            // A finished load at a person-detail URL is what makes the form finish with
            // RESPONSE_SUCCESS.
            shadowOf(page).getWebViewClient().onPageFinished(page, ParserInfo.SERVER_URL_PERSON_DETAIL_WEB + "14"); // the saved résumé
            assertTrue(form.isFinishing());
            assertEquals(Constant.RESPONSE_SUCCESS, shadowOf(form).getResultCode());
            // Handing the form's result back to the home screen makes it start PersonActivity, so
            // a saved résumé leads to the seeker list.
            shadowOf(home).receiveResult(request.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(PersonActivity.class.getName(), next.getComponent().getClassName());
        }

        // A company member gets the warning from both and no form.
        while (shadowOf(home).getNextStartedActivity() != null) ;
        MainActivity company = login("bizkim", "biz1234");
        while (shadowOf(company).getNextStartedActivity() != null) ;
        tap(company.getWindow().getDecorView(), R.id.iv_main_nonmember_regist);
        // A company member gets register_non_member_warning instead of the form.
        assertEquals(app.getString(R.string.register_non_member_warning), message());
        // Dismissing the dialog and resetting the shadow make the next message() read the dialog
        // from the drawer tap, not this one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowAlertDialog.reset();
        tap(company.findViewById(R.id.drawer_layout), R.id.nav_person_write);
        assertEquals(app.getString(R.string.register_non_member_warning), message());
        // Neither entry point started a screen for the company member.
        assertNull(shadowOf(company).getNextStartedActivity());
    }

    // --- the app as a user runs it

    /** The search screen from the toolbar's search action. */
    static SearchActivity search(MainActivity home) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The loop above empties the home screen's queue of started activities, so follow() finds
        // the intent that this menu click starts.
        shadowOf(home).clickMenuItem(R.id.action_serach);
        SearchActivity search = follow(home, SearchActivity.class);
        // The list view can appear later than the screen (see the late-area test), so the helper
        // waits up to 10 s for it.
        idleUntil(() -> search.findViewById(R.id.recycler_view) != null, 10000);
        return search;
    }

    /** Types the words into the search panel and taps its search button. */
    static void find(Activity a, String words) {
        ((RecyclerView) a.findViewById(R.id.recycler_view)).scrollToPosition(0); // the panel heads the list
        // The idle lets the panel's views bind after the scroll, before the text is set.
        idleFor(300);
        ((EditText) a.findViewById(R.id.et_search_word)).setText(words);
        // The caller's next expect() reads the results of this search.
        tap(a.getWindow().getDecorView(), R.id.ll_search_btn);
    }

    /**
     * Message text of the most recently shown AlertDialog, read through its Robolectric shadow.
     */
    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
