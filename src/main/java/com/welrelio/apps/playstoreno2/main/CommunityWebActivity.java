/*
 * Opens a web page in a WebView after writing member and device cookies for the web site. onCreate
 * writes the cookies first, then sets up the WebView through the shared static webSetting with a
 * WebClient. It exposes a JavaScript bridge named client and loads detail_url when present, or url
 * otherwise. The back key steps through the WebView history before leaving the screen. The notice
 * popup cookie ties the bridge to initCookies: closing the popup stores today's date, and each
 * later open compares against it.
 */
package com.welrelio.apps.playstoreno2.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Web board viewer: shows "url" (a board list page), or "detail_url" (one post) when a board
 * comment push gives one, with the cookies BaseActivity sets for the web site.
 */
public class CommunityWebActivity extends AppCompatActivity {
    private static final String TAG = CommunityWebActivity.class.getSimpleName();

    private Context mContext;
    private WebView webContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        String url = getIntent().getStringExtra("url");
        String detailUrl = getIntent().getStringExtra("detail_url");

        setContentView(R.layout.activity_web_view);

        // Cookies are written before the first loadUrl so the very first request already carries
        // them.
        initCookies();

        webContainer = (WebView) findViewById(R.id.web_container);
        webSetting(this, webContainer, new WebClient(this));
        // The page reaches this object as window.client, and only its @JavascriptInterface method
        // can be called from script.
        webContainer.addJavascriptInterface(new Javascript(), "client");

        // detail_url takes precedence when both extras are present.
        webContainer.loadUrl((detailUrl != null) ? detailUrl : url);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes at once, skipping the page history that the back key walks through.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webContainer.canGoBack()) {
            webContainer.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /** The same cookies as BaseActivity.initCookies (private there). */
    private void initCookies() {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();

        // Gender cookie value: "2" when the stored gender type is "girl", "1" for any other value.
        String adultSex = "1";
        if (UserInfo.getUserGenderType(mContext).equals("girl")) {
            adultSex = "2";
        }

        // Logged out: all existing cookies are cleared first, and the stored user id goes under a
        // logged-out cookie name. Logged in: nothing is cleared, so cookies the site set earlier
        // stay.
        if (!SettingInfo.getLogin(mContext)) {
            cookieManager.setAcceptCookie(true);
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.setCookie(".jobsite.example", "adultcode=" + UserInfo.getUserAdultCode(mContext));
            cookieManager.setCookie(".jobsite.example", "adultname=" + UserInfo.getUserName(mContext));
            cookieManager.setCookie(".jobsite.example", "adulbrith=" + UserInfo.getUserBirthday(mContext));
            cookieManager.setCookie(".jobsite.example", "adulsex=" + adultSex);
            cookieManager.setCookie(".jobsite.example", "adulphone=" + UserInfo.getUserPhoneNumber(mContext));
            cookieManager.setCookie(".jobsite.example", "logout_usrid=" + UserInfo.getUserId(mContext));
        } else {
            cookieManager.setCookie(".jobsite.example", "happyjob_userid=" + UserInfo.getUserId(mContext));
            cookieManager.setCookie(".jobsite.example", "adultcode=" + UserInfo.getUserAdultCode(mContext));
            cookieManager.setCookie(".jobsite.example", "adultname=" + UserInfo.getUserName(mContext));
            cookieManager.setCookie(".jobsite.example", "adulbrith=" + UserInfo.getUserBirthday(mContext));
            cookieManager.setCookie(".jobsite.example", "adulsex=" + adultSex);
            cookieManager.setCookie(".jobsite.example", "adulphone=" + UserInfo.getUserPhoneNumber(mContext));
        }

        // These two are written whether or not the user is logged in, the second carrying the id
        // from Utils.getUniqueID.
        cookieManager.setCookie(".jobsite.example", "queenalba_app=" + "on;");
        cookieManager.setCookie(".jobsite.example", "aos_device_id=" + Utils.getUniqueID(mContext));

        // The community notice popup stays off for the rest of the day it was closed.
        if (getToday().equals(SettingInfo.getCookieDate(mContext))) {
            cookieManager.setCookie(".jobsite.example", "notice_pop_community=" + "no;");
        } else {
            cookieManager.setCookie(".jobsite.example", "notice_pop_community=" + "yes;");
        }

        // Flushes the cookie changes so the WebView's requests see them.
        cookieSyncManager.sync();
    }

    private static String getToday() {
        // The device clock and local time zone decide the day; this format must match what
        // setCookieDate stores, since initCookies compares the two strings.
        return new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    /** The WebView setup of the app's web screens: JavaScript, no cache, and the page's alerts and confirms as dialogs. */
    @SuppressLint("SetJavaScriptEnabled")
    public static void webSetting(final Activity activity, WebView webview, WebViewClient client) {
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(client);

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        // With LOAD_NO_CACHE each page is fetched from the network on every load instead of from
        // the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true below means this dialog answers the page; result.confirm() must
                // be called, or the page's script stays blocked waiting for it.
                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK answers the page's confirm with true and Cancel with false; the dialog cannot
                // be dismissed any other way, so the page always gets an answer.
                new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                return true;
            }
        });
    }

    private class Javascript {
        /** The page's community notice popup, closed "for today": not shown again until tomorrow. */
        @JavascriptInterface
        public void setCookieDate() {
            // Called from script on a WebView background thread rather than the UI thread; it only
            // writes the date setting and a cookie.
            DMCLog.i(null, TAG, "call setCookieDate()");
            SettingInfo.setCookieDate(mContext, getToday());
            // The cookie is also set now, so pages loaded later in this session stop showing the
            // popup without waiting for the next initCookies.
            CookieManager.getInstance().setCookie(".jobsite.example", "notice_pop_community=" + "no;");
        }
    }

    /** Opens tel: links in the dialler and mailto: links in a mail app; other links stay in the WebView. */
    public static class WebClient extends WebViewClient {
        private final Activity activity;

        public WebClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = " + url);
            // ACTION_DIAL opens the dialler with the number filled in but does not place the call,
            // so no call permission is needed.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                activity.startActivity(intent);
                return true;

            } else if (url.startsWith("mailto:")) {
                // The text after the "mailto:" prefix becomes the single recipient; nothing else
                // in the link is parsed.
                String mail = url.replace("mailto:", "");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.title));
                intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.content));

                // The chooser opens only if some app handles the send intent; with none, a toast
                // is shown instead.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
                } else {
                    Toast.makeText(activity, activity.getString(R.string.unsupport_email), Toast.LENGTH_SHORT).show();
                }
                return true;

            } else {
                // Other links load in this same WebView, and true is returned because the load has
                // already been started here.
                webView.loadUrl(url);
                return true;
            }
        }
    }
}
