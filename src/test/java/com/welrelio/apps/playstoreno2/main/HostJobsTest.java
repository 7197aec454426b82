/*
 * Robolectric tests that drive the host bar screens against the stub server and read the results
 * from views, shadows and the stub's own database. The helpers chain together: hosts opens the
 * list from the drawer, hostDetail clicks a row and waits for the detail content, and rebound
 * binds one row twice to expose leftover text. Each shadow activity keeps a queue of started
 * intents, so it is drained before a click to make sure follow picks up the activity that click
 * started. Changes to the shared stub database are made while holding its lock.
 */
package com.welrelio.apps.playstoreno2.main;

import static com.welrelio.apps.playstoreno2.TestSupport.follow;
import static com.welrelio.apps.playstoreno2.TestSupport.idleFor;
import static com.welrelio.apps.playstoreno2.TestSupport.idleUntil;
import static com.welrelio.apps.playstoreno2.TestSupport.launch;
import static com.welrelio.apps.playstoreno2.TestSupport.tap;
import static com.welrelio.apps.playstoreno2.TestSupport.texts;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.expect;
import static com.welrelio.apps.playstoreno2.main.GuinJobsTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.detail.HostDetailActivity;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Host bars: the list by zone, a bar's detail and the company page, and the "more" list, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HostJobsTest {

    /**
     * The application supplies string resources for expected texts and the package manager whose
     * shadow gets a fake mail app.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostBarsNarrowByZoneOpenTheirDetailAndTheCompanyPageAndMore() throws Exception {
        HostActivity hosts = hosts("Gangnam Prince", "Apgujeong Knight", "Gangbuk Star", "Suwon Gentle", "Incheon Harbor", "Busan Ocean",
                "Daegu Royal", "Jeju Island");
        RecyclerView rv = hosts.findViewById(R.id.recycler_view);
        // A view holder exists only for laid-out positions, so the list is scrolled and idled
        // before asking for position 1; position 1 is the first bar row and carries the zone
        // label.
        rv.scrollToPosition(1);
        idleFor(300);
        assertEquals(Arrays.asList("[Gangnam]", "Gangnam Prince", "Set menu", "Set A 110,000", "TC", "60,000", "Working hours", "20:00 ~ 05:00"),
                texts(rv.findViewHolderForAdapterPosition(1).itemView));
        rv.scrollToPosition(0);
        idleFor(300);

        // Spinner index 3 narrows the list to the one Gyeonggi bar, and index 1 brings back the
        // two Gangnam bars.
        select(hosts, R.id.sp_city, 3); // Gyeonggi
        expect(rv, 1, "Suwon Gentle");
        select(hosts, R.id.sp_city, 1); // Gangnam
        expect(rv, 1, "Gangnam Prince", "Apgujeong Knight");

        // A bar's detail: its fields, its page, the call and text buttons, then the company page.
        HostDetailActivity detail = hostDetail(hosts, rv, 2);
        List<String> fields = texts(detail.findViewById(R.id.ll_header_info));
        // Membership rather than order is checked, since the header fields are compared as one
        // flat list of texts.
        for (String f : new String[] {app.getString(R.string.company_name), "Apgujeong Knight", app.getString(R.string.manager),
                "Operator 2", app.getString(R.string.address), "2 Night-ro", "Set A 120,000", "70,000", "20:00 - 05:00", "Gangnam"})
            assertTrue(f + " in " + fields, fields.contains(f));
        assertEquals(ParserInfo.SERVER_URL_HOST_DETAIL_WEB + "2",
                shadowOf((WebView) detail.findViewById(R.id.web_container)).getLastLoadedUrl());
        // Opening the detail is expected to have raised the stub's view count for bar 2 to "1".
        assertEquals("1", host("2").getString("views"));
        // Child 2 of the header block is taken as the contact section, which the title check on
        // the next line confirms.
        View contact = ((android.view.ViewGroup) detail.findViewById(R.id.ll_header_info)).getChildAt(2);
        assertEquals(app.getString(R.string.contact), ((android.widget.TextView) contact.findViewById(R.id.tv_detail_title)).getText().toString());
        tap(contact, R.id.ll_detail_btn_data_1);
        // The first contact button starts a tel: URI and the second an ACTION_SENDTO with an
        // smsto: URI, both for the same number.
        assertEquals("tel:010-9000-0002", shadowOf(detail).getNextStartedActivity().getData().toString());
        tap(contact, R.id.ll_detail_btn_data_2);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:010-9000-0002", sms.getData().toString());
        // A mail link on the page opens the mail apps' chooser, once.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "example.mail";
        mailApp.activityInfo.name = "example.mail.Compose";
        // Without a resolvable handler for a plain/text send, the shadow package manager would
        // find no mail app to offer.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("plain/text"), mailApp);
        WebView page = detail.findViewById(R.id.web_container);
        // True means the page does not load the mailto link itself and the app handles it instead.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:bar2@example.com"));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        // An empty queue after the chooser shows that only one activity was started for the link.
        assertNull(shadowOf(detail).getNextStartedActivity());
        tap(detail.getWindow().getDecorView(), R.id.iv_ban_huone);
        CompanyInfoActivity company = follow(detail, CompanyInfoActivity.class);
        assertEquals(ParserInfo.SERVER_URL_COMPANY_INFO_WEB,
                shadowOf((WebView) company.findViewById(R.id.web_container)).getLastLoadedUrl());

        // "More": the zone's bars in their own list, each opening its detail.
        rv.scrollToPosition(0);
        idleFor(300);
        while (shadowOf(hosts).getNextStartedActivity() != null) ;
        // The queue was drained just above so that follow finds the more screen and not an
        // activity left over from earlier taps.
        View moreButton = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_header_more);
        assertTrue(moreButton.isShown());
        moreButton.performClick();
        MoreViewActivity more = follow(hosts, MoreViewActivity.class);
        // The more screen gets the header's zone as the string extra "0".
        assertEquals("0", more.getIntent().getStringExtra("search_zone"));
        assertEquals(app.getString(R.string.host_bar), more.getSupportActionBar().getTitle());
        RecyclerView list = more.findViewById(R.id.recycler_view);
        expect(list, 0, "Gangnam Prince", "Apgujeong Knight");
        HostDetailActivity first = hostDetail(more, list, 0);
        assertTrue(texts(first.findViewById(R.id.ll_header_info)).contains("Operator 1"));
    }

    @Test
    public void aRowThatShowedABarShowsNoInformationForABarWithoutMenuTcHoursOrKnownZone() throws Exception {
        // Bar 9 has no menu, TC or hours fields, and zone "7" matches no zone, so every field
        // falls back to the no-info text.
        synchronized (StubServer.db()) {
            StubServer.db().getJSONArray("hosts").put(new JSONObject().put("number", "9").put("name", "New Bar").put("zone", "7"));
        }
        HostActivity hosts = hosts("Gangnam Prince", "Apgujeong Knight", "Gangbuk Star", "Suwon Gentle", "Incheon Harbor", "Busan Ocean",
                "Daegu Royal", "Jeju Island", "New Bar");
        RecyclerView rv = hosts.findViewById(R.id.recycler_view);
        String none = app.getString(R.string.no_info);
        List<String> newBar = Arrays.asList("New Bar", "Set menu", none, "TC", none, "Working hours", none);
        // Binding position 1, a Gangnam bar with the zone label "[Gangnam]", and then position 9,
        // the new bar behind the header row, must leave no zone label or old prices behind.
        assertEquals(newBar, texts(rebound(rv, 1, 9)));

        rv.scrollToPosition(0);
        idleFor(300);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_header_more).performClick();
        RecyclerView list = follow(hosts, MoreViewActivity.class).findViewById(R.id.recycler_view);
        expect(list, 0, "Gangnam Prince", "Apgujeong Knight", "Gangbuk Star", "Suwon Gentle", "Incheon Harbor", "Busan Ocean",
                "Daegu Royal", "Jeju Island", "New Bar");
        // In the more list there is no header row, so the new bar sits at position 8.
        assertEquals(newBar, texts(rebound(list, 0, 8)));
    }

    @Test
    public void aHostBarPageGetsThePhoneNumberAndAPageItsLinksLeadElsewhereDoesNot() throws Exception {
        // The device number "+821055550000" should reach the page as "01055550000", with the +82
        // prefix replaced by 0.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+821055550000");
        HostActivity hosts = hosts("Gangnam Prince", "Apgujeong Knight", "Gangbuk Star", "Suwon Gentle", "Incheon Harbor", "Busan Ocean",
                "Daegu Royal", "Jeju Island");
        RecyclerView rv = hosts.findViewById(R.id.recycler_view);
        HostDetailActivity detail = hostDetail(hosts, rv, 1);
        WebView page = detail.findViewById(R.id.web_container);
        Object client = shadowOf(page).getJavascriptInterface("client");
        // The JavaScript interface object is only reachable as Object, so its method is looked up
        // and called by reflection.
        Method number = client.getClass().getMethod("getLoginPhonenumber");
        number.setAccessible(true);
        assertEquals("01055550000", number.invoke(client));
        // The off-site URL is loaded into the same view, and afterwards the interface returns an
        // empty string instead of the number.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://elsewhere.example/bar.html"));
        assertEquals("http://elsewhere.example/bar.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("", number.invoke(client));
    }

    /** The host bar list opened from the drawer, once it shows these bars. */
    static HostActivity hosts(String... bars) {
        // The launch activity leads to the main screen, and the drawer's host entry opens the list
        // that is then waited on until it shows the given bars.
        MainActivity home = follow(launch(), MainActivity.class);
        tap(home.findViewById(R.id.drawer_layout), R.id.nav_host);
        HostActivity hosts = follow(home, HostActivity.class);
        expect(hosts.findViewById(R.id.recycler_view), 1, bars);
        return hosts;
    }

    /**
     * Drains the old start requests, scrolls the position into layout and clicks it, then waits up
     * to 10000 ms for the detail's content block to become visible.
     */
    static HostDetailActivity hostDetail(Activity from, RecyclerView rv, int position) {
        while (shadowOf(from).getNextStartedActivity() != null) ;
        rv.scrollToPosition(position);
        idleFor(300);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        HostDetailActivity detail = follow(from, HostDetailActivity.class);
        idleUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE, 10000);
        return detail;
    }

    /** The row of position {@code from} as the list shows it once it recycles that row for position {@code to}. */
    static View rebound(RecyclerView rv, int from, int to) {
        // A fresh holder of the from row's view type is bound twice, so any field the second
        // binding does not reset still shows the first bar's text.
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder row = a.createViewHolder(rv, a.getItemViewType(from));
        a.bindViewHolder(row, from);
        a.bindViewHolder(row, to);
        return row.itemView;
    }

    /**
     * Scans the stub's hosts array by its "number" field and returns the first match, or null when
     * no bar has that number.
     */
    static JSONObject host(String number) throws Exception {
        JSONArray hosts = StubServer.db().getJSONArray("hosts");
        for (int i = 0; i < hosts.length(); i++) if (number.equals(hosts.getJSONObject(i).getString("number"))) return hosts.getJSONObject(i);
        return null;
    }
}
