package com.welrelio.apps.playstoreno2.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.main.CommunityWebActivity;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;

/**
 * A résumé page in a WebView: "numberID" shows that résumé; "modify"=true shows the registration
 * form (open to non-members) and returns RESPONSE_SUCCESS once the résumé is saved.
 */
public class PersonDetailActivity extends AppCompatActivity {
    private WebView webContainer;

    private boolean mIsModify = false;
    private String mNumberID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIsModify = extras.getBoolean("modify", false);
            mNumberID = extras.getString("numberID");
        }

        setContentView(R.layout.activity_web_view);

        webContainer = (WebView) findViewById(R.id.web_container);
        CommunityWebActivity.webSetting(this, webContainer, new WebClient());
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

    /** The shared web client, and the end of a registration. */
    class WebClient extends CommunityWebActivity.WebClient {
        WebClient() {
            super(PersonDetailActivity.this);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Registration is done when the form, once saved, lands on the résumé view page (document_view.php).
            if (mIsModify && url != null && url.contains(ParserInfo.PERSON_DETAIL_VIEW)) {
                setResult(Constant.RESPONSE_SUCCESS);
                finish();
            }
        }
    }
}
