package com.welrelio.apps.playstoreno2.detail;

import android.annotation.SuppressLint;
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

/**
 * A résumé page in a WebView: "numberID" shows that résumé; "modify"=true shows the registration
 * form (open to non-members) and returns RESPONSE_SUCCESS once the résumé is saved.
 */
public class PersonDetailActivity extends AppCompatActivity {
    private static final String TAG = PersonDetailActivity.class.getSimpleName();

    private Context mContext;
    private WebView webContainer;

    private boolean mIsModify = false;
    private String mNumberID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIsModify = extras.getBoolean("modify", false);
            mNumberID = extras.getString("numberID");
        }

        setContentView(R.layout.activity_web_view);

        webContainer = (WebView) findViewById(R.id.web_container);
        webSetting(webContainer);
        webContainer.loadUrl(mIsModify ? ParserInfo.SERVER_URL_PERSON_WRITE_WEB
                : ParserInfo.SERVER_URL_PERSON_DETAIL_WEB + mNumberID);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(mIsModify ? R.string.person_write : R.string.person_detail_info));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void webSetting(WebView webview) {
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setWebViewClient(new WebClient());

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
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
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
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

    class WebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Registration is done when the form, once saved, lands on the résumé view page (document_view.php).
            if (mIsModify && url != null && url.contains(ParserInfo.PERSON_DETAIL_VIEW)) {
                setResult(Constant.RESPONSE_SUCCESS);
                finish();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = " + url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
                return true;

            } else if (url.startsWith("mailto:")) {
                String mail = url.replace("mailto:", "");
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.content));

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                } else {
                    Toast.makeText(mContext, getString(R.string.unsupport_email), Toast.LENGTH_SHORT).show();
                }
                return true;

            } else {
                webView.loadUrl(url);
                return true;
            }
        }
    }
}
