/*
 * Shows a switch that turns password protection on or off and a row for changing the password,
 * both driven by SettingInfo and by results from PasswordActivity. When a password is already
 * enabled, onCreate first opens PasswordActivity in confirm mode, and onActivityResult closes this
 * screen unless that returns success. Turning the switch on asks PasswordActivity for a new
 * password. The returned password then either stores a derived key or the switch flips back.
 * Turning it off hides the change row and stores an empty key.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.AES256Cipher;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.main.PasswordActivity;

public class SettingPrivacyActivity extends AppCompatActivity{

    private static final String TAG = "SettingPrivacyActivity";
    private Context mContext;
    private SwitchCompat scUsePassword;
    private LinearLayout llChangePassword;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_privacy_setting);

        initControl();
        initActionBar();

        // The confirm screen is launched after initControl, so the views exist by the time its
        // result comes back.
        if(SettingInfo.getPasswordEnabled(mContext)) {
            Intent intent = new Intent(mContext, PasswordActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constant.PASSWORD_INPUT_MODE, Constant.PASSWORD_INPUT_MODE_CONFIRM);
            startActivityForResult(intent, Constant.REQUEST_CONFIRM_PASSWORD);
        }
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every close slides this screen out to the right, including the back press that the up arrow
     * triggers.
     */
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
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
        switch(item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch keys on the request code given to startActivityForResult, and any other code
        // is ignored. The intent is only read on success, when PasswordActivity is expected to
        // supply a "password" extra.
        if(requestCode == Constant.REQUEST_NEW_PASSWORD) { // enable password
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                String password = intent.getStringExtra("password");
                // Stores the value AES256Cipher.makeSha256Key derives from the password, not the
                // password itself.
                SettingInfo.setPasswordKey(mContext, AES256Cipher.makeSha256Key(password));

                scUsePassword.setChecked(true);
                llChangePassword.setVisibility(View.VISIBLE);
            } else {
                // Unchecking a switch the user just turned on fires its change listener again,
                // which also hides the row and stores an empty key.
                scUsePassword.setChecked(false);
                llChangePassword.setVisibility(View.GONE);
            }
        } else if(requestCode == Constant.REQUEST_CHANGE_PASSWORD) { // change password
            if (resultCode == Constant.RESPONSE_SUCCESS) {
                String password = intent.getStringExtra("password");
                SettingInfo.setPasswordKey(mContext, AES256Cipher.makeSha256Key(password));
            }
        } else if(requestCode == Constant.REQUEST_CONFIRM_PASSWORD) { // verify password on entry
            // Any result but success, including the user backing out, closes this screen, so its
            // controls stay out of reach until the password is confirmed.
            if (resultCode != Constant.RESPONSE_SUCCESS) { // Cancel
                finish();
            }
        }
    }

    private void initControl() {
        scUsePassword = (SwitchCompat)findViewById(R.id.sc_password);
        llChangePassword = (LinearLayout)findViewById(R.id.ll_change_password);

        // The stored state is applied before the listener is attached; otherwise this
        // setChecked(true) would launch PasswordActivity for a new password every time the screen
        // opens.
        if(SettingInfo.getPasswordEnabled(mContext)) {
            scUsePassword.setChecked(true);
            llChangePassword.setVisibility(View.VISIBLE);
        } else {
            scUsePassword.setChecked(false);
            llChangePassword.setVisibility(View.GONE);
        }

        scUsePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked) {
                    llChangePassword.setVisibility(View.GONE);
                    SettingInfo.setPasswordKey(mContext, "");
                } else {
                    // The switch stays checked while PasswordActivity is open, and
                    // onActivityResult then either keeps it or unchecks it.
                    Intent intent = new Intent(mContext, PasswordActivity.class);
                    intent.putExtra(Constant.PASSWORD_INPUT_MODE, Constant.PASSWORD_INPUT_MODE_CHANGE);
                    startActivityForResult(intent, Constant.REQUEST_NEW_PASSWORD);
                }
            }
        });

        llChangePassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // This uses the same input mode as enabling, but REQUEST_CHANGE_PASSWORD makes
                // onActivityResult only replace the key, so a cancel keeps the old key and the
                // switch as is.
                Intent intent = new Intent(mContext, PasswordActivity.class);
                intent.putExtra(Constant.PASSWORD_INPUT_MODE, Constant.PASSWORD_INPUT_MODE_CHANGE);
                startActivityForResult(intent, Constant.REQUEST_CHANGE_PASSWORD);
            }
        });
    }

    /**
     * Hides the app icon and shows the up arrow, whose android.R.id.home click
     * onOptionsItemSelected routes to onBackPressed.
     */
    private void initActionBar() {
        ((AppCompatActivity)mContext).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((AppCompatActivity)mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)mContext).getSupportActionBar().setTitle(getString(R.string.privacy_setting));
    }
}
