/*
 * Shows either the member's account page or, when the intent's "modify" extra is true, a WebView
 * on the job-ad registration page. In the account mode, onCreate binds the views, then
 * loadMemberInfo fetches the member's data with the stored id and password and fills the form. The
 * modify button sends the edited fields through setMemberModify, and on success the new nickname
 * and password are also stored locally. In the web mode only the WebView is shown, and its history
 * drives the back key. Both modes leave through goToMain, and both requests share one progress
 * dialog, shown before the call and hidden in each callback.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.main.CommunityWebActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;
import com.welrelio.apps.playstoreno2.network.data.MemberInfoResult;
import com.welrelio.apps.playstoreno2.network.data.MemberModifyResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

/**
 * The member page: the member's data (member_info) with the editable fields saved through
 * member_modify. With "modify"=true (company members) it shows the job-ad registration page.
 */
public class MyPageActivity extends AppCompatActivity {

    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    /**
     * Read once in onCreate and fixes the mode. Only the views of that mode get bound:
     * webContainer in the web mode, the form fields in the account mode; the others stay null.
     */
    private boolean mIsModify = false;

    private WebView webContainer;
    private TextView tvId;
    private TextView tvName;
    private TextView tvPhone;
    private EditText etNick;
    private EditText etEmail;
    private Spinner spJobType;
    private CheckBox cbSms;
    private EditText etOldPw;
    private EditText etNewPw;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();

        mIsModify = getIntent().getBooleanExtra("modify", false);

        setContentView(R.layout.activity_my_page);

        initActionBar();

        if (mIsModify) {
            initWebView();
        } else {
            initControl();
            // Must come after initControl, because the response callback writes into the views
            // that initControl binds.
            loadMemberInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                goToMain();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // mIsModify is tested first, so webContainer, which stays null in the account mode, is
        // only touched in the web mode. There, back steps through the page's own history before
        // leaving for home.
        if (mIsModify && webContainer.canGoBack()) {
            webContainer.goBack();
        } else {
            goToMain();
        }
    }

    /**
     * The callers of the job-ad page finish(), so leaving goes back home. CLEAR_TOP alone makes a new
     * home screen, so its drawer header shows a nickname changed here.
     */
    private void goToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
        // Passing 0 for both animations drops the transition, so the switch to the home screen
        // shows at once.
        overridePendingTransition(0, 0);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(mIsModify ? R.string.menu_guin_write : R.string.menu_mypage));
    }

    private void initControl() {
        tvId = (TextView) findViewById(R.id.tv_my_id);
        tvName = (TextView) findViewById(R.id.tv_my_name);
        tvPhone = (TextView) findViewById(R.id.tv_my_phone);
        etNick = (EditText) findViewById(R.id.et_my_nick);
        etEmail = (EditText) findViewById(R.id.et_my_email);
        cbSms = (CheckBox) findViewById(R.id.cb_my_sms);
        etOldPw = (EditText) findViewById(R.id.et_my_old_pw);
        etNewPw = (EditText) findViewById(R.id.et_my_new_pw);

        spJobType = (Spinner) findViewById(R.id.sp_my_job_type);
        spJobType.setPrompt(getString(R.string.job_type));
        // Entries come from guin_type, and the codes sent to the server sit in guin_type_number at
        // the same index. Both arrays must keep the same length and order, or positions map to the
        // wrong codes.
        ArrayAdapter<CharSequence> spTypeAdapter = ArrayAdapter.createFromResource(mContext, R.array.guin_type, R.layout.layout_spinner_view);
        spTypeAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        spJobType.setAdapter(spTypeAdapter);

        findViewById(R.id.bt_my_modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMemberModify();
            }
        });
    }

    private void loadMemberInfo() {
        showLoadingProgress();

        // Sends the id and password saved through UserInfo, so the stored password has to be
        // current; setMemberModify updates it after a change for this reason.
        mParser.getMemberInfo(UserInfo.getUserId(mContext), UserInfo.getUserPW(mContext), new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                hideLoadingProgress();

                // A response of any other type is dropped without a message, with the dialog
                // already hidden.
                if (response instanceof MemberInfoResult) {
                    MemberInfoResult result = (MemberInfoResult) response;
                    if (result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        tvId.setText(result.getUserId());
                        tvName.setText(result.getUserName());
                        tvPhone.setText(result.getUserPhone());
                        etNick.setText(result.getNickName());
                        etEmail.setText(result.getUserEmail());
                        // The literal is the receiver of equals, so a null or any value other than
                        // "Y" leaves the box unchecked.
                        cbSms.setChecked("Y".equals(result.getSMSForwarding()));

                        // guin_type_number lines up by index with guin_type.
                        String[] jobTypeNumber = getResources().getStringArray(R.array.guin_type_number);
                        // Linear search for the server's code; the first match wins. If nothing
                        // matches, for example a null or unknown code, the spinner keeps its
                        // default entry. With codes {"A","B"} and job type "B", index 1 is
                        // selected.
                        for (int i = 0; i < jobTypeNumber.length; i++) {
                            if (jobTypeNumber[i].equals(result.getJobType())) {
                                spJobType.setSelection(i);
                                break;
                            }
                        }
                    } else {
                        Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();

                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setMemberModify() {
        // The passwords are sent as typed, while the nickname and email are trimmed.
        String oldPw = etOldPw.getText().toString();
        final String newPw = etNewPw.getText().toString();
        final String nick = etNick.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        // The reverse of the lookup in loadMemberInfo: the shown position is turned back into its
        // code through the parallel array.
        String jobType = getResources().getStringArray(R.array.guin_type_number)[spJobType.getSelectedItemPosition()];
        String sms = cbSms.isChecked() ? "Y" : "N";

        // Only the current password is required. An empty new password or nickname is still sent,
        // and on success it leaves the matching stored value unchanged.
        if (TextUtils.isEmpty(oldPw)) {
            Toast.makeText(mContext, getString(R.string.mypage_input_old_pw), Toast.LENGTH_SHORT).show();
            return;
        }

        showLoadingProgress();

        mParser.setMemberModify(UserInfo.getUserId(mContext), oldPw, newPw, nick, jobType, email, sms, new ResponseListener() {
            @Override
            public void onResponse(IJsonData response) {
                hideLoadingProgress();

                if (response instanceof MemberModifyResult) {
                    switch (((MemberModifyResult) response).getResultCode()) {
                        case Constant.SERVER_RESPONSE_OK:
                            // An empty nickname is not stored locally, so the stored one stays as
                            // it was.
                            if (!TextUtils.isEmpty(nick)) {
                                UserInfo.setUserNickName(mContext, nick);
                            }
                            // The start logs in again with the stored password.
                            if (!TextUtils.isEmpty(newPw)) {
                                UserInfo.setUserPW(mContext, newPw);
                            }
                            // Clearing both password fields means the next save needs the current
                            // password typed again.
                            etOldPw.setText("");
                            etNewPw.setText("");
                            Toast.makeText(mContext, getString(R.string.mypage_modify_success), Toast.LENGTH_SHORT).show();
                            break;
                        // This code marks a wrong current password; nothing is stored locally.
                        case Constant.SERVER_RESPONSE_LOGIN_PW_ERROR:
                            Toast.makeText(mContext, getString(R.string.login_pw_error), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();

                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initWebView() {
        // Hides the account form so that only the WebView shows in this mode.
        findViewById(R.id.sv_my_info).setVisibility(View.GONE);
        webContainer = (WebView) findViewById(R.id.web_container);
        webContainer.setVisibility(View.VISIBLE);
        // A plain WebViewClient is passed here, not the CommunityWebActivity client that
        // PersonDetailActivity uses.
        CommunityWebActivity.webSetting(this, webContainer, new WebViewClient());

        webContainer.loadUrl(ParserInfo.MYPAGE_GUIN_REGIST);
    }

    private void showLoadingProgress() {
        // The dialog is built once and reused, so later calls show the same instance again. An
        // exception from show() is swallowed, so the request still goes out.
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {
            }
        } else {
            // On first use the dialog is built through dialogShow. Its cancel handler only
            // dismisses it and does nothing to the pending request, so the callback still runs
            // later.
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading),
                    new ProgressSingleDialog.OnCancelInterface() {
                        @Override
                        public void onCancel() {
                            progress.dismiss();
                        }
                    });
        }
    }

    private void hideLoadingProgress() {
        // The isShowing check lets the callbacks call this even after the user has cancelled the
        // dialog.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
