/*
 * Shows either the terms page or the privacy page in a WebView, chosen by an int extra: 0 or a
 * missing extra gives terms, and any other value gives privacy. onCreate reads the extra before
 * initControl and initActionBar, which both branch on it to pick the page and the matching title.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.Utils;

@SuppressWarnings("ALL")
public class ServiceInfoDetailActivity extends AppCompatActivity {

    private static final String TAG = ServiceInfoDetailActivity.class.getSimpleName();

    private Context mContext;

    /**
     * Only file names; Utils.getWebUrl turns each into the URL that is loaded.
     */
    private String mTermsUrl = "dmc_policy.html";
    private String mPrivacyUrl = "dmc_privacy.html";

    /**
     * Stays 0, the terms page, when the activity starts with no extras.
     */
    private int mInfoType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mInfoType = extras.getInt(Constant.SERVICE_INFO_DETAIL_TYPE, 0);
        }

        setContentView(R.layout.activity_service_info_detail);

        initControl();
        initActionBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initControl() {
        WebView wv = (WebView) findViewById(R.id.webview);
        // The cache is cleared and then bypassed, so each visit fetches the page again instead of
        // showing a stored copy.
        wv.clearCache(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Any value other than 0, not just 1, loads the privacy page.
        if (mInfoType == 0) {
            wv.loadUrl(Utils.getWebUrl(mTermsUrl));
        } else {
            wv.loadUrl(Utils.getWebUrl(mPrivacyUrl));
        }
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the same test as initControl, so the title always matches the loaded page.
        if (mInfoType == 0) {
            getSupportActionBar().setTitle(getString(R.string.policy));
        } else {
            getSupportActionBar().setTitle(getString(R.string.privacy));
        }
    }
}
