/*
 * Shows this build's version, asks the server whether a newer version exists, and links to the
 * terms and privacy pages. onCreate builds the views, then getVersionInfo shows a progress dialog
 * and sends the package name, version code, phone number and device id through Parser. The
 * response listener hides the dialog and shows either the update row or the latest-version text.
 * The update row becomes visible only after that response arrives, and its click uses the
 * checkVersion the response stored.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.Global;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.data.CheckVersionResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

@SuppressWarnings("ALL")
public class ServiceInfoActivity extends AppCompatActivity {

    private static final String TAG = ServiceInfoActivity.class.getSimpleName();

    private Context mContext;

    private ProgressSingleDialog progress;

    private Parser mParser;

    /**
     * Set only from a CheckVersionResult response and read by the update row's click.
     */
    private CheckVersionResult checkVersion;

    private TextView tvCurrentVersion;
    private TextView tvLatestVersion;

    private LinearLayout llUpdateVersion;
    private TextView tvUpdateVersion;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        mParser = new Parser();

        setContentView(R.layout.activity_service_info);

        initControl();
        initActionBar();

        getVersionInfo();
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
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
        tvCurrentVersion = (TextView) findViewById(R.id.tv_current_version);
        // The suffix from Global.IS_RELEASE is appended after formatting. Example: version name
        // 1.2 in a release build shows the current_version text formatted with "1.2", followed by
        // "R".
        tvCurrentVersion.setText(mContext.getResources().getString(R.string.current_version, Utils.getVersionName(mContext)) + (Global.IS_RELEASE ? "R" : "D"));

        tvLatestVersion = (TextView) findViewById(R.id.tv_latest_version);

        llUpdateVersion = (LinearLayout) findViewById(R.id.ll_update_version);
        llUpdateVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.goToPackageDetailURL(mContext, checkVersion.getDownloadUrl());
            }
        });

        tvUpdateVersion = (TextView) findViewById(R.id.tv_update_version);

        // Terms (0) and privacy (1) open ServiceInfoDetailActivity.
        View.OnClickListener serviceInfoDetailClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ServiceInfoDetailActivity.class);
                // One listener serves both rows, and only the privacy id maps to 1, so any other
                // view given this listener would open the terms page.
                intent.putExtra(Constant.SERVICE_INFO_DETAIL_TYPE, v.getId() == R.id.tv_privacy ? 1 : 0);
                startActivity(intent);
            }
        };
        findViewById(R.id.tv_policy).setOnClickListener(serviceInfoDetailClick);
        findViewById(R.id.tv_privacy).setOnClickListener(serviceInfoDetailClick);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.service_info));
    }

    private void getVersionInfo() {
        showLoadingProgress();

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        String phoneNo = "";
        try {
            // getLine1Number may return null or throw a SecurityException; either way the
            // exception is caught, phoneNo stays empty and the request still goes out. The replace
            // turns the +82 international prefix into a leading 0, so +8210… becomes 010….
            phoneNo = tm.getLine1Number().replace("+82", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String uuid = Utils.getUniqueID(mContext);

        // The version code goes out as a decimal string along with the phone number and the unique
        // id.
        mParser.getCheckVersion(mContext.getPackageName(),
                Integer.toString(Utils.getVersionCode(mContext)),
                phoneNo,
                uuid,
                new ResponseListener() {
                    @Override
                    public void onResponse(IJsonData response) {
                        hideLoadingProgress();

                        // A response of any other type is ignored after the dialog is hidden, and
                        // both version rows stay as the layout set them.
                        if (response instanceof CheckVersionResult) {
                            checkVersion = (CheckVersionResult) response;

                            if (mContext != null) {
                                // SERVER_RESPONSE_OK here means an update is offered. The update
                                // row shows the server's current version with the same R/D suffix
                                // and the latest-version text is hidden; any other code shows only
                                // the latest-version text.
                                if (checkVersion.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                                    llUpdateVersion.setVisibility(View.VISIBLE);
                                    tvUpdateVersion.setText(getString(R.string.update_version_msg, checkVersion.getCurVersionName() + (Global.IS_RELEASE ? "R" : "D")));
                                    tvLatestVersion.setVisibility(View.GONE);
                                } else {
                                    tvLatestVersion.setVisibility(View.VISIBLE);
                                    llUpdateVersion.setVisibility(View.GONE);
                                }
                            } else {
                                llUpdateVersion.setVisibility(View.GONE);
                                tvLatestVersion.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or parse error the dialog is hidden and a short
                        // server-error toast appears; neither version row changes.
                        hideLoadingProgress();
                        Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the existing dialog again if one was created, otherwise creates one whose cancel
     * callback dismisses it.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {

            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext,
                    getString(R.string.loading),
                    new ProgressSingleDialog.OnCancelInterface() {
                        @Override
                        public void onCancel() {
                            progress.dismiss();
                        }
                    });
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, so it can run when none was ever
     * created.
     */
    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
