/*
 * Shows the company information web page inside the app, with an up arrow that goes back to the
 * previous screen. JavaScript runs on the page, and the page is fetched without the WebView cache
 * each time the screen opens.
 */
package com.welrelio.apps.playstoreno2.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

/**
 * The company information page (SERVER_URL_COMPANY_INFO_WEB) in a WebView.
 */
public class CompanyInfoActivity extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        WebView webContainer = (WebView) findViewById(R.id.web_container);
        // Setting a WebViewClient keeps tapped links loading in this WebView instead of handing
        // them to an outside browser.
        webContainer.setWebViewClient(new WebViewClient());
        WebSettings webSettings = webContainer.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each open fetch the page from the network, so changes on the server
        // show up at once.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webContainer.loadUrl(ParserInfo.SERVER_URL_COMPANY_INFO_WEB);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.company_info));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts as Back and returns to whichever screen opened this one.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
