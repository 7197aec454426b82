/*
 * Tests the job-ad screens under Robolectric against the stub server. The expected lists start
 * from the unfiltered list: `TIERS` in tier order, then the line ads, first page `LINE_ADS_1` and
 * second page `LINE_ADS_2`. `expect` compares them with titles read by binding every adapter
 * position into a fresh view holder, so rows off screen count too. Tests edit the stub database's
 * `ads` and `down:` failure flags, holding its lock when an answer must wait for a user action.
 * They then read its `adVotes` and `callpins` records to check what the app sent. The helpers at
 * the end move through screens as a user does.
 */
package com.welrelio.apps.playstoreno2.main;

import static com.welrelio.apps.playstoreno2.TestSupport.answered;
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

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.detail.DetailActivity;
import com.welrelio.apps.playstoreno2.login.LoginActivity;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.popup.CallPinInfoActivity;
import com.welrelio.apps.playstoreno2.popup.GoodBadResultActivity;
import com.welrelio.apps.playstoreno2.popup.PictureViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/** Job ads: the business-type, area and today tabs, an ad's detail page and the banner link, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GuinJobsTest {

    /**
     * Two ads per tier for the first three tiers, then one each for the last two, matching view
     * types 1,1,2,2,3,3,4,5.
     */
    static final String[] TIERS = {"Lounge hostess, flexible hours", "Karaoke room attendant", // prefer
            "Evening bar staff wanted", "Event staff", // premium
            "Lounge manager", "Event staff", // special
            "Barista, weekends", "Kitchen helper"}; // urgent, recommend
    /**
     * The first page of line ads, ten titles. Scrolling to the end fetches `LINE_ADS_2`, seven
     * titles.
     */
    static final String[] LINE_ADS_1 = {"Evening bar staff wanted", "Lounge hostess, flexible hours", "Lounge manager",
            "Barista, weekends", "Kitchen helper", "Karaoke room attendant", "Wine bar server", "Karaoke counter",
            "Cafe part-timer", "Hall staff"};
    static final String[] LINE_ADS_2 = {"Bartender", "Lounge server", "Office assistant", "Night shift staff",
            "Seaside cafe staff", "Line cook", "Overseas event staff"};

    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void typeTabListsTheTiersNarrowsByFiltersPagesLineAdsAndReloads() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        // `tap` finds the row by id under the drawer layout.
        tap(home.findViewById(R.id.drawer_layout), R.id.nav_guin_1); // the left drawer's row, as the home tile
        GuinActivity guin = follow(home, GuinActivity.class);
        // The list view is created after the screen opens, so the test waits for it to exist.
        idleUntil(() -> guin.findViewById(R.id.recycler_view) != null, 10000);
        RecyclerView rv = guin.findViewById(R.id.recycler_view);
        // Position 0 is not an ad row, so titles are compared from position 1.
        expect(rv, 1, concat(TIERS, LINE_ADS_1));
        assertEquals(0, ((TabLayout) guin.findViewById(R.id.tl_jobs_sub_tabs)).getSelectedTabPosition());
        List<Integer> types = new ArrayList<>();
        for (int p = 1; p <= 9; p++) types.add(rv.getAdapter().getItemViewType(p));
        // Positions 1–8 are the tiers and position 9 is the first line ad, with type 6.
        assertEquals(Arrays.asList(1, 1, 2, 2, 3, 3, 4, 5, 6), types); // each tier in its own row layout

        select(guin, R.id.sp_city, 1); // Seoul
        expect(rv, 1, "Karaoke room attendant", "Evening bar staff wanted", "Event staff", "Event staff",
                "Evening bar staff wanted", "Karaoke room attendant", "Wine bar server", "Line cook");
        // Choosing a city refills the borough spinner: a prompt first, then that city's boroughs.
        assertEquals(Arrays.asList(app.getString(R.string.sub_area_select), "Gangnam-gu", "Mapo-gu", "Jongno-gu", "Songpa-gu"),
                items(guin.findViewById(R.id.sp_sub_city)));
        select(guin, R.id.sp_sub_city, 1); // Gangnam-gu
        expect(rv, 1, "Evening bar staff wanted", "Evening bar staff wanted", "Line cook");
        select(guin, R.id.sp_type, 1); // Bar
        expect(rv, 1, "Evening bar staff wanted", "Evening bar staff wanted");
        select(guin, R.id.sp_type, 0);
        expect(rv, 1, "Evening bar staff wanted", "Evening bar staff wanted", "Line cook");
        // Going back to all areas restores the full list.
        select(guin, R.id.sp_city, 0);
        expect(rv, 1, concat(TIERS, LINE_ADS_1));

        // Scrolling to the end brings the next line ads once; the end of the list brings nothing more.
        scrollToEnd(rv);
        expect(rv, 1, concat(TIERS, LINE_ADS_1, LINE_ADS_2));
        // A second scroll to the end, with 1.5 s to answer, must leave the list unchanged: no
        // further page exists.
        scrollToEnd(rv);
        idleFor(1500);
        expect(rv, 1, concat(TIERS, LINE_ADS_1, LINE_ADS_2));

        // A filter chosen after paging searches from the top again.
        rv.scrollToPosition(0);
        idleFor(500);
        select(guin, R.id.sp_type, 1); // Bar
        // The search restarts from page one, so the Bar ads from both pages come back in a single
        // list.
        expect(rv, 1, "Evening bar staff wanted", "Evening bar staff wanted", "Wine bar server", "Bartender");

        // A new ad on the server shows after a pull.
        synchronized (StubServer.db()) {
            // Ad 20 is in the same city, borough and type as the current filter, in the `recruit`
            // tier and dated now, so the filtered list includes it after the pull.
            StubServer.db().getJSONArray("ads").put(new JSONObject().put("number", "20").put("guin_com_name", "Night Owl")
                    .put("guin_title", "Night bar helper").put("city", "1").put("borough", "1012").put("type", "1")
                    .put("tiers", new JSONArray().put("recruit")).put("guin_pay_type", "Hourly").put("guin_pay", "12000")
                    .put("guin_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        }
        pull(guin);
        expect(rv, 1, "Evening bar staff wanted", "Night bar helper", "Evening bar staff wanted", "Wine bar server", "Bartender");
        // The spinner is off once the pull's answer has been handled.
        assertFalse(((SwipeRefreshLayout) guin.findViewById(R.id.swipeRefreshLayout)).isRefreshing());

        // The new ad sits at position 2; the detail screen carries its number.
        DetailActivity detail = open(guin, rv, 2);
        assertEquals("20", detail.getIntent().getStringExtra("numberID"));
        assertEquals("Night bar helper", shown(detail, R.id.tv_guin_title));
    }

    @Test
    public void eachTiersListShowsAWhiteAdOnWhiteInARowThatShowedAColouredAd() throws Exception {
        synchronized (StubServer.db()) { // a coloured and a white ad in every tier
            // Ads 1 and 3 are put in all six tiers, so every tier list holds both of them.
            for (String number : new String[] {"1", "3"})
                ad(number).put("tiers", new JSONArray(Arrays.asList("woodae", "premium", "special", "speed", "recommand", "recruit")));
        }
        // The first six ad types; each opens a more-view screen for its tier.
        for (Constant.adType tier : Arrays.copyOf(Constant.adType.values(), 6)) {
            MoreViewActivity more = Robolectric.buildActivity(MoreViewActivity.class,
                    new Intent(app, MoreViewActivity.class).putExtra("ad_type", tier.ordinal())).setup().get();
            RecyclerView rv = more.findViewById(R.id.recycler_view);
            idleUntil(() -> titles(rv, 0).containsAll(Arrays.asList("Lounge manager", "Evening bar staff wanted")) && answered(), 10000);
            // One holder bound twice, as a recycled row would be. The second bind must leave a
            // white background, not the previous ad's colour.
            RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(row, titles(rv, 0).indexOf("Lounge manager"));          // #FFF3E0
            rv.getAdapter().bindViewHolder(row, titles(rv, 0).indexOf("Evening bar staff wanted")); // #FFFFFF
            TextView title = row.itemView.findViewById(R.id.tv_title);
            // The message names the tier and the title, so a failure shows which one it was.
            assertEquals(tier + " " + title.getText(), Color.WHITE, ((ColorDrawable) title.getBackground()).getColor());
        }
    }

    @Test
    public void areaTabShowsTheRegionTilesTheirBoroughsAndTheAreasAds() throws Exception {
        // The area tile opens the job screen on tab 1, with the region header shown.
        GuinActivity guin = guin(follow(launch(), MainActivity.class), R.id.iv_main_guin_local);
        RecyclerView rv = guin.findViewById(R.id.recycler_view);
        expect(rv, 1, concat(TIERS, LINE_ADS_1));
        assertEquals(1, ((TabLayout) guin.findViewById(R.id.tl_jobs_sub_tabs)).getSelectedTabPosition());
        assertEquals(View.VISIBLE, guin.findViewById(R.id.ll_local_header).getVisibility());

        tap(guin.findViewById(R.id.ll_local_header), R.id.ll_local_21); // Busan
        expect(rv, 1, "Barista, weekends", "Barista, weekends", "Hall staff");
        assertEquals(Arrays.asList(app.getString(R.string.sub_area_select), "Haeundae-gu", "Busanjin-gu"),
                items(guin.findViewById(R.id.sp_sub_city)));
        // Index 2 is the second borough; index 0 is the prompt.
        select(guin, R.id.sp_sub_city, 2);
        expect(rv, 1, "Hall staff");

        tap(guin.findViewById(R.id.ll_local_header), R.id.ll_local_11); // Seoul
        expect(rv, 1, "Karaoke room attendant", "Evening bar staff wanted", "Event staff", "Event staff",
                "Evening bar staff wanted", "Karaoke room attendant", "Wine bar server", "Line cook");
        // All areas, then Seoul again: Seoul still has its boroughs.
        select(guin, R.id.sp_city, 0);
        expect(rv, 1, concat(TIERS, LINE_ADS_1));
        tap(guin.findViewById(R.id.ll_local_header), R.id.ll_local_11);
        expect(rv, 1, "Karaoke room attendant", "Evening bar staff wanted", "Event staff", "Event staff",
                "Evening bar staff wanted", "Karaoke room attendant", "Wine bar server", "Line cook");
        // Five entries: the prompt and Seoul's four boroughs, as before the switch.
        assertEquals(5, items(guin.findViewById(R.id.sp_sub_city)).size());

        DetailActivity detail = open(guin, rv, 1);
        // Position 1 in Seoul's list is ad 7.
        assertEquals("7", detail.getIntent().getStringExtra("numberID"));
        assertEquals("Karaoke room attendant", shown(detail, R.id.tv_guin_title));
    }

    @Test
    public void todayTabListsTheAdsOpenedToday() throws Exception {
        GuinActivity guin = guin(follow(launch(), MainActivity.class), R.id.iv_main_guin_type);
        RecyclerView rv = guin.findViewById(R.id.recycler_view);
        expect(rv, 1, concat(TIERS, LINE_ADS_1));

        tab(guin, 2); // none opened yet: the empty text, and a pull leaves no spinner running
        RecyclerView today = guin.findViewById(R.id.recycler_view);
        idleUntil(() -> guin.findViewById(R.id.tv_no_item).getVisibility() == View.VISIBLE, 10000);
        // The empty text replaces the list while nothing has been opened.
        assertEquals(View.GONE, today.getVisibility());
        SwipeRefreshLayout spinner = guin.findViewById(R.id.swipeRefreshLayout);
        pull(guin);
        // A pull on the empty tab must stop its spinner within 5 s.
        idleUntil(() -> !spinner.isRefreshing(), 5000);

        tab(guin, 0);
        RecyclerView type = guin.findViewById(R.id.recycler_view);
        expect(type, 1, concat(TIERS, LINE_ADS_1));
        // Opening two ads records them in the local database's today table. The wait below covers
        // that asynchronous write.
        assertEquals("2", open(guin, type, 1).getIntent().getStringExtra("numberID"));
        assertEquals("1", open(guin, type, 3).getIntent().getStringExtra("numberID"));
        idleUntil(() -> com.welrelio.apps.playstoreno2.db.DataBaseHelper.getInstance(app).getJobsTodayInfo().size() == 2, 10000);

        tab(guin, 2);
        RecyclerView seen = guin.findViewById(R.id.recycler_view);
        idleUntil(() -> seen.getAdapter().getItemCount() == 2, 10000);
        List<String> titles = titles(seen, 0);
        // Sorted so the check ignores the order the today list uses.
        titles.sort(null);
        assertEquals(Arrays.asList("Evening bar staff wanted", "Lounge hostess, flexible hours"), titles);
        assertEquals(View.GONE, guin.findViewById(R.id.tv_no_item).getVisibility());
        DetailActivity again = open(guin, seen, 0);
        // A detail screen opened from the today list carries `today` = true.
        assertTrue(again.getIntent().getBooleanExtra("today", false));
    }

    @Test
    public void aListThatFailsAfterItsTabWasLeftIsDroppedQuietly() throws Exception {
        GuinActivity guin = guin(follow(launch(), MainActivity.class), R.id.iv_main_guin_type);
        expect(guin.findViewById(R.id.recycler_view), 1, concat(TIERS, LINE_ADS_1));
        com.welrelio.apps.playstoreno2.db.DataBaseHelper.getInstance(app).addJobsTodayInfo("1"); // the today tab asks for it
        synchronized (StubServer.db()) { // each list fails once the user has gone on to the other tab
            // Both lists fail while the lock holds their answers back. The pull's type-tab request
            // is then left when the today tab is picked.
            StubServer.db().put("down:guin_search", true).put("down:guin_today_list_view", true);
            pull(guin);
            tab(guin, 2);
            // `answered()` turning false shows that the today list's request is outstanding before
            // the lock is released.
            idleUntil(() -> !answered(), 5000); // the today list is asked for
        }
        // This toast is the today tab's own failure. The type tab's failure arrives after the tab
        // was left and must not add one.
        idleUntil(() -> answered() && app.getString(R.string.process_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        ShadowToast.reset();
        synchronized (StubServer.db()) {
            pull(guin);
            idleUntil(() -> !answered(), 5000);
            // The roles swap: the today tab's pull fails after it is left, and the type tab's new
            // list fails while shown.
            tab(guin, 0);
        }
        idleUntil(() -> answered() && app.getString(R.string.process_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(1, ShadowToast.shownToastCount()); // the type tab's own failure only
    }

    @Test
    public void aTabPickedAfterTheAreaListFailedShowsItsList() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        PlayStoreApplication.searchAreaMap.clear(); // a new process: the areas are not in yet
        // The area endpoint fails, so opening the screen ends in the error toast.
        synchronized (StubServer.db()) { StubServer.db().put("down:search_area_result", true); }
        tap(home.getWindow().getDecorView(), R.id.iv_main_guin_type);
        GuinActivity guin = follow(home, GuinActivity.class);
        idleUntil(() -> app.getString(R.string.process_error).equals(ShadowToast.getTextOfLatestToast()), 10000);
        tab(guin, 1);
        // Picking the area tab after that failure still shows the full list and the region header.
        expect(guin.findViewById(R.id.recycler_view), 1, concat(TIERS, LINE_ADS_1));
        assertEquals(View.VISIBLE, guin.findViewById(R.id.ll_local_header).getVisibility());
    }

    @Test
    public void theAreaListAnsweredWhileTheUserIsAwayShowsTheListOnReturn() {
        MainActivity home = follow(launch(), MainActivity.class);
        PlayStoreApplication.searchAreaMap.clear();
        tap(home.getWindow().getDecorView(), R.id.iv_main_guin_type);
        // The area answer arrives while the screen is stopped. The list must appear when the
        // screen comes back.
        GuinActivity guin = backOnceTheAreasCame(started(home, GuinActivity.class), GuinActivity.class);
        idleUntil(() -> guin.findViewById(R.id.recycler_view) != null, 10000);
        expect(guin.findViewById(R.id.recycler_view), 1, concat(TIERS, LINE_ADS_1));
    }

    /**
     * Opens the screen, which asks for the area list, and goes to another app before the answer comes; returns the
     * screen resumed once the answer is in.
     */
    static <T extends Activity> T backOnceTheAreasCame(Intent opened, Class<T> cls) {
        ActivityController<T> screen;
        synchronized (StubServer.db()) { // the stand-in answers once the user has gone to another app
            // Built and set up while the lock is held, so the screen's area request cannot be
            // answered yet.
            screen = Robolectric.buildActivity(cls, opened).setup();
            // Paused, state saved and stopped, as when the user switches to another app.
            screen.pause().saveInstanceState(new Bundle()).stop();
        }
        // Waits until the areas are stored and no request is outstanding, then brings the screen
        // back.
        idleUntil(() -> PlayStoreApplication.searchAreaMap.size() > 0 && answered(), 10000);
        return screen.restart().resume().get();
    }

    @Test
    public void adDetailShowsTheAdTakesOneVoteCallsAndShowsAndSavesItsPictures() throws Exception {
        GuinActivity guin = guin(login("mina", "mina1234"), R.id.iv_main_guin_type);
        RecyclerView rv = guin.findViewById(R.id.recycler_view);
        expect(rv, 1, concat(TIERS, LINE_ADS_1));
        DetailActivity detail = open(guin, rv, 3); // the premium ad of Moonlight Pub
        assertEquals("Evening bar staff wanted", shown(detail, R.id.tv_guin_title));
        assertEquals("Moonlight Pub", shown(detail, R.id.tv_guin_com_name));
        assertEquals(app.getString(R.string.detail_callpin, "0507-000-0001"), shown(detail, R.id.tv_callpin));
        assertEquals("Good 1", shown(detail, R.id.bt_good));
        assertEquals("Bad 1", shown(detail, R.id.bt_bad));
        // The ad's body page is the detail web address followed by the ad number.
        assertEquals(ParserInfo.SERVER_URL_GUIN_DETAIL_WEB + "1",
                shadowOf((WebView) detail.findViewById(R.id.web_container)).getLastLoadedUrl());
        assertEquals("8", ad("1").getString("guin_count")); // one more view

        // A good vote with its reason; a second vote on the same ad is refused.
        tap(detail.getWindow().getDecorView(), R.id.bt_good);
        // The reasons dialog comes from an answer, so the wait covers both the dialog and its
        // list.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 10000);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Good pay", reasons.getListView().getAdapter().getItem(1));
        shadowOf(reasons).clickOnItem(1);
        idleUntil(() -> "Good 2".equals(shown(detail, R.id.bt_good)), 10000);
        assertEquals(app.getString(R.string.detail_good_bad_success), ShadowToast.getTextOfLatestToast());
        JSONObject vote = vote("1", "u:mina");
        assertEquals("good", vote.getString("favor"));
        // The reason picked at list index 1 is stored as choice 2.
        assertEquals("2", vote.getString("choice"));
        tap(detail.getWindow().getDecorView(), R.id.bt_bad);
        idleUntil(() -> app.getString(R.string.detail_good_bad_duplicated).equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The refused bad vote leaves the stored vote unchanged.
        assertEquals("good", vote("1", "u:mina").getString("favor"));

        tap(detail.getWindow().getDecorView(), R.id.bt_good_bad_result);
        GoodBadResultActivity tally = follow(detail, GoodBadResultActivity.class);
        // The tally screen shows the stored counts per reason.
        idleUntil(() -> "2".equals(shown(tally, R.id.tv_good_choice_cnt_2)), 10000);
        assertEquals("1", shown(tally, R.id.tv_bad_choice_cnt_4));
        assertEquals("0", shown(tally, R.id.tv_good_choice_cnt_1));
        synchronized (StubServer.db()) { StubServer.db().put("down:guin_good_bad_result", true); } // unreachable: the network-error toast
        tap(detail.getWindow().getDecorView(), R.id.bt_good_bad_result);
        follow(detail, GoodBadResultActivity.class);
        idleUntil(() -> app.getString(R.string.process_error).equals(ShadowToast.getTextOfLatestToast()), 10000);

        tap(detail.getWindow().getDecorView(), R.id.bt_callpin_info);
        CallPinInfoActivity help = follow(detail, CallPinInfoActivity.class);
        assertEquals(app.getString(R.string.callpin_help), shown(help, R.id.tv_callpin_title));

        // This ad takes calls through the call-pin service only.
        tap(detail.getWindow().getDecorView(), R.id.bt_call);
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // The call-pin ad dials the service number, then the pin after a comma, which dialers read
        // as a pause.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:1500-0001,0507-000-0001", dial.getData().toString());
        // The call also writes a call-pin record: mode, the ad's number as target and the member's
        // phone as sender.
        JSONObject pin = StubServer.db().getJSONArray("callpins").getJSONObject(0);
        assertEquals("call", pin.getString("mode"));
        assertEquals("1", pin.getString("target"));
        assertEquals("010-1111-2222", pin.getString("sender"));

        // The two pictures: swiped through, the second saved.
        assertEquals(app.getString(R.string.detail_picture, 2), shown(detail, R.id.bt_picture));
        tap(detail.getWindow().getDecorView(), R.id.bt_picture);
        PictureViewActivity pictures = follow(detail, PictureViewActivity.class);
        assertEquals("1/2", shown(pictures, R.id.tv_page));
        ((ViewPager) pictures.findViewById(R.id.vp_time_line)).setCurrentItem(1);
        idleFor(500);
        assertEquals("2/2", shown(pictures, R.id.tv_page));
        // External storage is mounted, so the picture screen offers its download button.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)); // granted at the start
        assertEquals(View.VISIBLE, pictures.findViewById(R.id.ib_download).getVisibility());
        tap(pictures.getWindow().getDecorView(), R.id.ib_download);
        // Waits for a showing dialog other than the vote dialog; it reports where the picture was
        // saved.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != reasons && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000);
        String saved = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(saved, saved.startsWith(app.getString(R.string.saved, "queenalba_")));
        // The file path is the app's storage path plus the file name taken from the dialog
        // message.
        File file = new File(Utils.getExternalStorageAppPath() + saved.substring(saved.indexOf("queenalba_")));
        assertTrue(file.length() > 0);

        // An ad that takes phone calls: the call button dials its number.
        DetailActivity phone = open(guin, rv, 1);
        // An ad without a call pin hides the pin panel and dials directly.
        assertEquals(View.GONE, phone.findViewById(R.id.ll_callpin).getVisibility());
        tap(phone.getWindow().getDecorView(), R.id.bt_call);
        assertEquals("tel:02-555-0002", shadowOf(phone).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aJobAdLinkInTheMainBannerOpensThatAd() throws Exception {
        MainActivity home = follow(launch(), MainActivity.class);
        WebView banner = home.findViewById(R.id.main_banner_container);
        String page = shadowOf(banner).getLastLoadedUrl();
        assertEquals(ParserInfo.SERVER_URL_HTTP + "/main_banner.php", page);
        String html;
        // Reads the banner page from the stub server over HTTP. The `\A` delimiter makes `next()`
        // return the whole stream.
        try (Scanner in = new Scanner(new URL(page).openStream(), "UTF-8")) {
            html = in.useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        // The link is resolved against the page URL, so a relative href still gives a full
        // address.
        String url = new URL(new URL(page), link.group(1)).toString();

        // True means the app handled the link itself instead of loading it in the banner.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, url));
        DetailActivity detail = detail(home);
        // The detail screen is marked as opened from the banner.
        assertEquals(Constant.adType.BANNER.ordinal(), detail.getIntent().getIntExtra("ad_type", -1));
        assertEquals("1", detail.getIntent().getStringExtra("numberID"));
        assertEquals("Evening bar staff wanted", shown(detail, R.id.tv_guin_title));

        // Logged out, the call-pin request names the phone's own number.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821099998888");
        tap(detail.getWindow().getDecorView(), R.id.bt_call);
        idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000);
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());
        assertEquals("01099998888", StubServer.db().getJSONArray("callpins").getJSONObject(0).getString("sender"));

        // Other links in the banner open nothing.
        assertTrue(shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://jobsite.example/event.php?id=3"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    // --- the app as a user runs it

    /** The home screen after logging in through the right drawer's sign-in row. */
    static MainActivity login(String id, String pw) {
        // Drains the started-activity queue so that each `follow` below picks up the screen its
        // own action started.
        MainActivity home = follow(launch(), MainActivity.class);
        while (shadowOf(home).getNextStartedActivity() != null) ;
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(Gravity.END, false);
        ((NavigationView) home.findViewById(R.id.right_drawer)).getHeaderView(0).findViewById(R.id.nav_sign_in_out).performClick();
        Activity login = follow(home, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_login_id)).setText(id);
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(pw);
        login.findViewById(R.id.bt_login).performClick();
        return follow(login, MainActivity.class);
    }

    /** The job-ad screen opened from a home tile, once its first list is in. */
    static GuinActivity guin(MainActivity home, int tile) {
        while (shadowOf(home).getNextStartedActivity() != null) ;
        // The queue was drained above so `follow` finds this tile's screen.
        tap(home.getWindow().getDecorView(), tile);
        GuinActivity guin = follow(home, GuinActivity.class);
        idleUntil(() -> guin.findViewById(R.id.recycler_view) != null, 10000);
        return guin;
    }

    static void tab(Activity a, int index) {
        ((TabLayout) a.findViewById(R.id.tl_jobs_sub_tabs)).getTabAt(index).select();
        idleFor(500);
    }

    static void select(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
        idleFor(300);
    }

    static List<String> items(Spinner s) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) out.add(String.valueOf(s.getAdapter().getItem(i)));
        return out;
    }

    static void scrollToEnd(RecyclerView rv) {
        // The last position's row asks for the next page once it is laid out.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idleFor(500);
    }

    /**
     * A pull on the list: the layout shows its spinner and tells its listener, as it does when a drag
     * ends (its own end-of-drag animation does not run here).
     */
    static void pull(Activity a) throws Exception {
        SwipeRefreshLayout s = a.findViewById(R.id.swipeRefreshLayout);
        // `mListener` is the layout's private refresh listener. `setRefreshing(true)` only shows
        // the spinner and does not notify it, so it is called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(s)).onRefresh();
        idleFor(300);
    }

    /** Taps the row at an adapter position and opens the detail screen it starts, once the ad is in. */
    static DetailActivity open(Activity from, RecyclerView rv, int position) {
        while (shadowOf(from).getNextStartedActivity() != null) ;
        // The row is scrolled into view first. `findViewHolderForAdapterPosition` returns null for
        // a row that is not laid out.
        rv.scrollToPosition(position);
        idleFor(300);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        return detail(from);
    }

    /** The detail screen that {@code from} starts, once its ad is in. */
    static DetailActivity detail(Activity from) {
        DetailActivity detail = follow(from, DetailActivity.class);
        // The detail counts as loaded once its content panel is visible.
        idleUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE, 10000);
        return detail;
    }

    /** The title of each row from position first on, as the row shows it once scrolled into view. */
    static List<String> titles(RecyclerView rv, int first) {
        RecyclerView.Adapter a = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int p = first; p < a.getItemCount(); p++) {
            // Each position gets a new holder of its own view type, so the result does not depend
            // on what is on screen. Every row type must have a `tv_title` view.
            RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(p));
            a.bindViewHolder(h, p);
            out.add(((TextView) h.itemView.findViewById(R.id.tv_title)).getText().toString());
        }
        return out;
    }

    /** Waits until the list's rows show these titles and every answer is in, then checks them. */
    static void expect(RecyclerView rv, int first, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // Waits for matching rows and no pending request. On timeout, `assertEquals` reports
            // the difference instead of the bare timeout.
            idleUntil(() -> want.equals(titles(rv, first)) && answered(), 10000);
        } catch (AssertionError timedOut) {
            assertEquals(want, titles(rv, first));
        }
        // A second check after a short pause catches a late answer that changes the rows after the
        // first match.
        idleFor(300);
        assertEquals(want, titles(rv, first));
    }

    static String[] concat(String[]... parts) {
        List<String> all = new ArrayList<>();
        for (String[] p : parts) all.addAll(Arrays.asList(p));
        return all.toArray(new String[0]);
    }

    static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static JSONObject ad(String number) throws Exception {
        JSONArray ads = StubServer.db().getJSONArray("ads");
        // Returns the live JSON object, so changes made to it change the stub database; null if no
        // ad has that number.
        for (int i = 0; i < ads.length(); i++) if (number.equals(ads.getJSONObject(i).getString("number"))) return ads.getJSONObject(i);
        return null;
    }

    static JSONObject vote(String ad, String who) throws Exception {
        JSONArray votes = StubServer.db().getJSONArray("adVotes");
        JSONObject found = null;
        for (int i = 0; i < votes.length(); i++) {
            JSONObject v = votes.getJSONObject(i);
            if (ad.equals(v.getString("ad")) && who.equals(v.getString("who"))) {
                // A second vote by the same member on the same ad fails the test. Null is returned
                // when there is none.
                assertNull("one vote only", found);
                found = v;
            }
        }
        return found;
    }
}
