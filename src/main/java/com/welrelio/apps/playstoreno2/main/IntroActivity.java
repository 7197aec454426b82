/*
 * Acts as the app's entry screen and decides how to reach MainActivity. Launch first passes an
 * optional password check in PasswordActivity and a network check. A delayed handler message then
 * does one of two things: it forwards a notification intent straight on, or it asks for
 * permissions, checks the app version with the server, refreshes a stored login, and only then
 * opens MainActivity. The fields mIntent, mIsVersionUpdateAction and checkVersion carry state
 * between these asynchronous steps, and each step that leads on ends with this screen finishing.
 */
package com.welrelio.apps.playstoreno2.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.Global;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.NetWorkModule;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.data.CheckVersionResult;
import com.welrelio.apps.playstoreno2.network.data.MemberLogInResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends Activity {
    private static final String TAG = IntroActivity.class.getSimpleName();

    /**
     * Set to this activity in onCreate; the version dialogs later cast it back to Activity to
     * finish the screen.
     */
    private Context mContext;
    private Parser mParser;
    private ProgressSingleDialog progress;
    /**
     * Kept as a field so the update button's click, which runs after the response callback has
     * returned, can still read the download URL.
     */
    private CheckVersionResult checkVersion;

    /**
     * The intent to forward. Its action, extras and data are copied to MainActivity and then
     * cleared here, so a second forward from the same intent passes neither action nor extras.
     */
    private Intent mIntent = null;
    private String mAction = null;
    /**
     * False only for the notification action; every other action, including none, leads to the
     * permission and version check.
     */
    private boolean mIsVersionUpdateAction = false;

    /**
     * Message codes for mIntroHandler; the code decides which branch handleMessage runs.
     */
    private final int UPDATE_VERSION_INFO = 0;
    private final int UPDATE_LOGIN_INFO = 1;

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int MULTIPLE_PERMISSIONS = 10;
    /**
     * Checked every time the version path starts; only the entries not yet granted are requested.
     */
    String[] permissions
            = new String[]
            {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_SMS
            };
    /**
     * The no-argument Handler is bound to the looper of the thread that builds the activity, so
     * delayed messages and the network callbacks they start run on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mIntroHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == UPDATE_VERSION_INFO) {
                if(mIsVersionUpdateAction){
                    // A false result means a permission request is now pending, and
                    // updateVersionInfo runs later from onRequestPermissionsResult instead.
                    if(checkPermissions())
                        updateVersionInfo();
                }
                else{
                    // The notification path skips permissions, the version check and login refresh
                    // entirely.
                    Intent introIntent = new Intent(IntroActivity.this, MainActivity.class);
                    introIntent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (mIntent != null) {
                        // Extras are copied only when an action is present; an intent that has
                        // extras but no action passes on just its data.
                        if (mIntent.getAction() != null) {
                            introIntent.setAction(mIntent.getAction());
                            mIntent.setAction(null);
                            if (mIntent.getExtras() != null) {
                                introIntent.putExtras(mIntent.getExtras());
                                mIntent.putExtras(new Bundle());
                            }
                        }
                        // Data is copied even when it is null, which leaves the new intent without
                        // data.
                        introIntent.setData(mIntent.getData());
                        mIntent.setData(null);
                    }

                    startActivityForResult(introIntent, Constant.FINISH_APP_REQUEST);
                    // Must follow the start call directly so the slide animation applies to this
                    // transition.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    finish();
                }
            }
            else if (msg.what == UPDATE_LOGIN_INFO) {
                // Sent by updateVersionInfo only when a stored login flag is set.
                UpateLoginInfo();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mParser = new Parser();
        // Stored so the handler can forward the launch action, extras and data to MainActivity.
        mIntent = getIntent();
        mAction = mIntent.getAction();

        if ("com.welrelio.apps.playstoreno2.intent.action.go_to_notification".equals(mAction)) {
            mIsVersionUpdateAction = false;
        } else {
            mIsVersionUpdateAction = true;
        }

        setContentView(R.layout.activity_intro);

        // When a password is enabled, the network check and handler wait until PasswordActivity
        // returns, in onActivityResult.
        if (SettingInfo.getPasswordEnabled(mContext)) {
            Intent pIntent = new Intent(mContext, PasswordActivity.class);
            pIntent.putExtra(Constant.PASSWORD_INPUT_MODE, Constant.PASSWORD_INPUT_MODE_CONFIRM);
            startActivityForResult(pIntent, Constant.REQUEST_CONFIRM_PASSWORD);
        } else {
            if (NetWorkModule.getInstance(this).isNetworkConnected()) {
                // The 300 ms delay keeps the intro layout on screen briefly before any further
                // work starts.
                mIntroHandler.sendEmptyMessageDelayed(UPDATE_VERSION_INFO, 300);
            } else {
                // Without a network the only way out is this non-cancelable dialog, whose button
                // closes the screen.
                new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.app_name)
                        .setMessage(R.string.p_network_not_availble)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CommonDialog.dismissDialog();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create().show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent and re-runs the routing decision; unlike onCreate, it does no
        // password or network check here.
        mIntent = intent;
        mAction = mIntent.getAction();

        if ("com.welrelio.apps.playstoreno2.intent.action.go_to_notification".equals(mAction)) {
            mIsVersionUpdateAction = false;
        } else {
            mIsVersionUpdateAction = true;
        }

        mIntroHandler.sendEmptyMessageDelayed(UPDATE_VERSION_INFO, 300);
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == Constant.FINISH_APP_REQUEST){
            // Result code 2 from MainActivity closes this screen as well.
            if (resultCode == 2) {
                finish();
            }
        }
        else if(requestCode == Constant.REQUEST_CONFIRM_PASSWORD){
            // Any result other than RESPONSE_SUCCESS, including the user backing out of
            // PasswordActivity, closes the screen.
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                if (NetWorkModule.getInstance(this).isNetworkConnected()) {
                    mIntroHandler.sendEmptyMessageDelayed(UPDATE_VERSION_INFO, 300);
                } else {
                    new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.app_name)
                            .setMessage(R.string.p_network_not_availble)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    CommonDialog.dismissDialog();
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case MULTIPLE_PERMISSIONS :{
                // The decision rests on grantResults[0] alone, which is the first permission that
                // was missing. For example, if only READ_SMS was requested and it was granted, the
                // version check proceeds.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateVersionInfo();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(R.string.p_permission_common);
                    // Close continues to the version check even though the permission was denied.
                    builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateVersionInfo();
                        }
                    });
                    // Settings opens this app's system detail page and finishes the screen, so the
                    // user must launch the app again afterwards.
                    builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setCancelable(false).show();
                }
            }
            return;
        }
    }
    /**
     * Returns true only when all three permissions are granted. Otherwise it requests the missing
     * ones in a single call and returns false.
     */
    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    private void updateVersionInfo(){
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String mPhoneNumber = "";
        String uuid;
        try{
            // getLine1Number can return null or throw without phone permission; a null reaches
            // replace and throws, and the catch then falls back to an empty string.
            mPhoneNumber = telMgr.getLine1Number();
            // Replaces every "+82" with "0"; for example, "+821012345678" becomes "01012345678".
            mPhoneNumber = mPhoneNumber.replace("+82","0");
        }catch (Exception e){
            e.printStackTrace();
            mPhoneNumber = "";
        }
        uuid = Utils.getUniqueID(mContext);
        // Sends the package name, the version code as a decimal string, the phone number and the
        // device id, and branches on the result code the server returns.
        mParser.getCheckVersion(mContext.getPackageName(), Integer.toString(Utils.getVersionCode(mContext)),mPhoneNumber,uuid,new ResponseListener() {
            @Override
            public void onResponse(IJsonData data) {
                if (data instanceof CheckVersionResult) {
                    checkVersion = (CheckVersionResult)data;
                    if (mContext != null) {
                        // Code 0 shows a dialog that cannot be dismissed; its only button opens
                        // the download URL and closes the app screen.
                        if (checkVersion.getResultCode() == 0) {
                            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.update)
                                    .setMessage(R.string.update_available_message2)
                                    .setPositiveButton(R.string.do_update, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonDialog.dismissDialog();
                                            Global.goToPackageDetailURL(mContext, checkVersion.getDownloadUrl());
                                            ((Activity) mContext).finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        } else if (checkVersion.getResultCode() == 800) {
                            // Code 800 blocks use. OK closes the screen, and the second button
                            // opens the dialer before closing.
                            new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.app_name)
                                    .setMessage(R.string.p_do_not_use_error)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            CommonDialog.dismissDialog();
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(R.string.customer_center, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // ACTION_DIAL only pre-fills the dialer and places no
                                            // call, so it needs no call permission.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1500-0000"));
                                            startActivity(intent);
                                            CommonDialog.dismissDialog();
                                            finish();
                                        }
                                    })
                                    .setCancelable(false)
                                    .create().show();
                        } else {
                            // Any other code lets the app continue: a stored login is refreshed
                            // first, otherwise MainActivity opens at once.
                            boolean isLogined = SettingInfo.getLogin(mContext);
                            if (isLogined) {
                                mIntroHandler.sendEmptyMessage(UPDATE_LOGIN_INFO);
                            } else {
                                goToMain();
                            }
                        }
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a toast appears; no step follows, so the intro screen
                // stays as it is.
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens MainActivity the same way the handler does, but without copying any action, extras or
     * data from the launch intent.
     */
    private void goToMain(){
        Intent introIntent = new Intent(IntroActivity.this, MainActivity.class);
        introIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(introIntent, Constant.FINISH_APP_REQUEST);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }

    /**
     * Logs in again with the stored id and password, together with the current push token and
     * device id, to refresh the cached profile before opening the home screen.
     */
    private void UpateLoginInfo(){
        String userid = UserInfo.getUserId(mContext);
        String userpw = UserInfo.getUserPW(mContext);
        String token = FirebaseInstanceId.getInstance().getToken();
        String uuid = Utils.getUniqueID(mContext);

        mParser.setMemberLogIn(userid, userpw, "from_AOS", token, uuid, new ResponseListener() {
            @Override
            public void onResponse(IJsonData data) {
                if (data instanceof MemberLogInResult) {
                    MemberLogInResult resultData = (MemberLogInResult)data;

                    // On success each profile field from the server overwrites the stored copy.
                    if (resultData.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        UserInfo.setUserLogo(mContext, resultData.getLogo());
                        UserInfo.setUserNickName(mContext, resultData.getNickName());
                        UserInfo.setUserMemberType(mContext, resultData.getMemberType());
                        UserInfo.setUserGenderType(mContext, resultData.getGenderType());
                        UserInfo.setAdChkFlag(mContext, resultData.getAdCheckFlag());
                        UserInfo.setUserAdultCode(mContext, resultData.getUserAdultCode());
                        UserInfo.setUserName(mContext, resultData.getUserName());
                        UserInfo.setUserBirthday(mContext, resultData.getBirthday());
                        UserInfo.setUserPhoneNumber(mContext, resultData.getPhoneNumber());
                    } else {
                        // On failure the login flag is cleared and the credentials are blanked, so
                        // the next launch goes straight to MainActivity without a login attempt.
                        SettingInfo.setLogin(mContext, false);
                        UserInfo.setUserLogo(mContext, "");
                        UserInfo.setUserId(mContext, "");
                        UserInfo.setUserPW(mContext, "");
                        UserInfo.setUserNickName(mContext, "");
                        UserInfo.setUserMemberType(mContext, 0);
                        UserInfo.setUserGenderType(mContext, "");
                    }

                    // Both outcomes open the home screen; only the stored user state differs.
                    goToMain();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // No answer: the stored login is kept and the home screen opens all the same.
                goToMain();
            }
        });
    }

    /**
     * Reuses the dialog once it exists and creates it on the first call. Exceptions from show are
     * ignored, and cancelling dismisses the same instance.
     */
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
                            progress.dismiss();
                        }
                    });
        }
    }

    /**
     * Dismisses only a dialog that exists and is currently showing, so calling it before
     * showLoadingProgress or twice in a row does nothing.
     */
    private void hideLoadingProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
