/*
 * Checks the id and password fields, then sends them with the push token and a device id to the
 * member login call. On a success code it saves the member profile to local settings. The
 * remember-id checkbox is read from settings when the screen opens and written back only after a
 * successful login. After success it sets the result code and broadcasts ACTION_LOGIN. It then
 * returns to the caller, or opens MainActivity when there is no caller or no screen below. The
 * join and find-id/find-password buttons open a web screen rather than native forms.
 */
package com.welrelio.apps.playstoreno2.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.main.CommunityWebActivity;
import com.welrelio.apps.playstoreno2.main.MainActivity;
import com.welrelio.apps.playstoreno2.network.data.MemberLogInResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Member login. On success it stores the member as IntroActivity does (the password too: the
 * start logs in again with it) and returns LOGIN_SUCCESS_RESULT_CODE (100).
 */
public class LoginActivity extends AppCompatActivity {

    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;

    private EditText etId;
    private EditText etPw;
    /**
     * Remember-id checkbox; its state is saved only on a successful login, so unchecking it and
     * then failing leaves the saved id as it was.
     */
    private CheckBox cbSaveId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();

        setContentView(R.layout.activity_login);

        initControl();
        initActionBar();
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

    @Override
    public void onBackPressed() {
        // Most callers finish() after starting this screen: with nothing under it, go home.
        if (isTaskRoot()) {
            goToMain();
        }
        // super.onBackPressed still runs after goToMain, finishing this screen so that
        // MainActivity is what remains.
        super.onBackPressed();
    }

    private void initControl() {
        etId = (EditText) findViewById(R.id.et_login_id);
        etPw = (EditText) findViewById(R.id.et_login_pw);
        cbSaveId = (CheckBox) findViewById(R.id.cb_save_id);

        cbSaveId.setChecked(SettingInfo.getSaveId(mContext));
        // The id is pre-filled only when the saved flag is on; the password field is never
        // pre-filled here.
        if (cbSaveId.isChecked()) {
            etId.setText(SettingInfo.getSaveUserId(mContext));
        }

        ((Button) findViewById(R.id.bt_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLogIn();
            }
        });

        View.OnClickListener webPageClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The join page is the fallback: any button other than the two find buttons, here
                // bt_join, opens it.
                String url = ParserInfo.JOIN_PAGE;
                if (v.getId() == R.id.bt_find_id) {
                    url = ParserInfo.FIND_ID;
                } else if (v.getId() == R.id.bt_find_pw) {
                    url = ParserInfo.FIND_PW;
                }
                Intent intent = new Intent(mContext, CommunityWebActivity.class);
                // Only "url" is sent, so CommunityWebActivity, finding no "detail_url", loads this
                // page.
                intent.putExtra("url", url);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        };
        findViewById(R.id.bt_join).setOnClickListener(webPageClick);
        findViewById(R.id.bt_find_id).setOnClickListener(webPageClick);
        findViewById(R.id.bt_find_pw).setOnClickListener(webPageClick);
    }

    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.sing_in));
    }

    private void setLogIn() {
        // The id is trimmed but the password is sent as typed, spaces included; a password of only
        // spaces passes the emptiness check below.
        final String userId = etId.getText().toString().trim();
        final String userPw = etPw.getText().toString();

        if (TextUtils.isEmpty(userId)) {
            Toast.makeText(mContext, getString(R.string.login_input_id), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(userPw)) {
            Toast.makeText(mContext, getString(R.string.login_input_pw), Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog opens only after both fields pass, so an empty field never leaves it showing.
        showLoadingProgress();

        // getToken can return null when no token has been issued yet; the value is passed on
        // unchanged.
        String token = FirebaseInstanceId.getInstance().getToken();
        String uuid = Utils.getUniqueID(mContext);

        // The id and password captured here, not the fields' text when the response arrives, are
        // the values stored on success.
        mParser.setMemberLogIn(userId, userPw, "from_AOS", token, uuid, new ResponseListener() {
            @Override
            public void onResponse(IJsonData data) {
                hideLoadingProgress();

                if (data instanceof MemberLogInResult) {
                    MemberLogInResult resultData = (MemberLogInResult) data;

                    switch (resultData.getResultCode()) {
                        case Constant.SERVER_RESPONSE_OK:
                            // The login flag is set first, then each profile field from the
                            // response; other screens read these through SettingInfo and UserInfo.
                            SettingInfo.setLogin(mContext, true);
                            UserInfo.setUserId(mContext, userId);
                            UserInfo.setUserPW(mContext, userPw);
                            UserInfo.setUserLogo(mContext, resultData.getLogo());
                            UserInfo.setUserNickName(mContext, resultData.getNickName());
                            UserInfo.setUserMemberType(mContext, resultData.getMemberType());
                            UserInfo.setUserGenderType(mContext, resultData.getGenderType());
                            UserInfo.setAdChkFlag(mContext, resultData.getAdCheckFlag());
                            UserInfo.setUserAdultCode(mContext, resultData.getUserAdultCode());
                            UserInfo.setUserName(mContext, resultData.getUserName());
                            UserInfo.setUserBirthday(mContext, resultData.getBirthday());
                            UserInfo.setUserPhoneNumber(mContext, resultData.getPhoneNumber());

                            SettingInfo.setSaveId(mContext, cbSaveId.isChecked());
                            // An unchecked box stores an empty saved id, so the next time this
                            // screen opens the id field starts blank.
                            SettingInfo.setSaveUserId(mContext, cbSaveId.isChecked() ? userId : "");

                            // Set before finish() so a caller that used startActivityForResult
                            // receives LOGIN_SUCCESS_RESULT_CODE.
                            setResult(Constant.LOGIN_SUCCESS_RESULT_CODE);
                            sendBroadcast(new Intent(Constant.ACTION_LOGIN));
                            // A caller that finish()ed after starting this screen gets no result:
                            // then nothing is under this screen, so go home.
                            if (getCallingActivity() == null || isTaskRoot()) {
                                goToMain();
                            }
                            finish();
                            break;
                        case Constant.SERVER_RESPONSE_LOGIN_ID_ERROR:
                            Toast.makeText(mContext, getString(R.string.login_id_error), Toast.LENGTH_SHORT).show();
                            break;
                        case Constant.SERVER_RESPONSE_LOGIN_PW_ERROR:
                            Toast.makeText(mContext, getString(R.string.login_pw_error), Toast.LENGTH_SHORT).show();
                            break;
                        case Constant.SERVER_RESPONSE_DO_NOT_USE_ERROR:
                            Toast.makeText(mContext, getString(R.string.login_do_not_use_error), Toast.LENGTH_SHORT).show();
                            break;
                        // Any code not matched above gets the generic failure toast; the screen
                        // stays open for another try.
                        default:
                            Toast.makeText(mContext, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a Volley error the fields keep their text, so the user can retry straight
                // away.
                hideLoadingProgress();

                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void goToMain() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops the
        // screens above it, instead of stacking a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {
            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading),
                    new ProgressSingleDialog.OnCancelInterface() {
                        @Override
                        public void onCancel() {
                            // Cancelling hides the dialog but not the request; a later success
                            // still stores the login and closes the screen.
                            progress.dismiss();
                        }
                    });
        }
    }

    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
