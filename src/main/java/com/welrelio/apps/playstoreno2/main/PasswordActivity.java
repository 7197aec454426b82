/*
 * Presents a four-digit PIN pad that either checks an entry against the stored password hash or
 * collects a new password typed twice, and reports the outcome to the calling activity through
 * setResult. The mode comes from the launching intent in onCreate; initView then binds the views
 * and initControl routes every key to onClick. Each key press edits sb, redraws the four indicator
 * circles, and posts a check 100 ms later on handleDelay, which acts only once sb holds four
 * digits. In confirm mode a match finishes with RESPONSE_SUCCESS. In any other mode the first four
 * digits move into confirmSb, and a matching second entry finishes with RESPONSE_SUCCESS and the
 * digits in the "password" extra, while back and the up arrow finish with RESPONSE_CANCEL.
 */
package com.welrelio.apps.playstoreno2.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.AES256Cipher;
import com.welrelio.apps.playstoreno2.common.SettingInfo;

public class PasswordActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "PasswordActivity";

    private Context mContext;

    private TextView tvPasswordTitle = null;
    private TextView tvPasswordMsg = null;

    private ImageView ivCircle1 = null;
    private ImageView ivCircle2 = null;
    private ImageView ivCircle3 = null;
    private ImageView ivCircle4 = null;

    private TextView tvNum1 = null;
    private TextView tvNum2 = null;
    private TextView tvNum3 = null;
    private TextView tvNum4 = null;
    private TextView tvNum5 = null;
    private TextView tvNum6 = null;
    private TextView tvNum7 = null;
    private TextView tvNum8 = null;
    private TextView tvNum9 = null;
    private TextView tvNum0 = null;
    private TextView tvNumBack = null;
    private TextView tvNumClear = null;

    /**
     * Digits of the entry in progress. Code replaces it with a new builder instead of clearing it,
     * and the delayed check reads whatever it holds when the check runs, not when it was posted.
     */
    StringBuilder sb = new StringBuilder();
    /**
     * Outside confirm mode, holds the first entry once all four digits are typed and stays empty
     * until then; a length of 4 is what marks the second, re-entry stage.
     */
    StringBuilder confirmSb = new StringBuilder();

    /**
     * Every branch tests this against CONFIRM except initActionbar, which tests for CHANGE, so any
     * value other than CONFIRM takes the two-entry path.
     */
    private int PasswordConfirmType = Constant.PASSWORD_INPUT_MODE_CONFIRM; //0: 암호 모드, 1: 암호 설정 모드

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        mContext = this;
        Intent i = getIntent();
        if(i != null){
            // A missing extra falls back to confirm mode, so a plain launch checks against the
            // stored password.
            PasswordConfirmType = i.getIntExtra(Constant.PASSWORD_INPUT_MODE, Constant.PASSWORD_INPUT_MODE_CONFIRM);
        }
        // initView must run before initControl, which calls methods on the views that initView
        // assigns and would throw on the still-null fields.
        initView();
        initControl();
        initActionbar();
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
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity so the caller
        // receives RESPONSE_CANCEL.
        PasswordActivity.this.setResult(Constant.RESPONSE_CANCEL);
        super.onBackPressed();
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
        int itemId = item.getItemId();
        // The up arrow is routed through onBackPressed so it reports RESPONSE_CANCEL too.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActionbar(){
        // Requires the theme to provide an action bar, since the result of getSupportActionBar is
        // used without a null check.
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(PasswordConfirmType == Constant.PASSWORD_INPUT_MODE_CHANGE){
            getSupportActionBar().setTitle(getString(R.string.change_password));
        }else{
            getSupportActionBar().setTitle(getString(R.string.confirm_password));
        }
    }

    private void initView(){
        tvPasswordTitle = (TextView)findViewById(R.id.tv_password_title);
        tvPasswordMsg = (TextView)findViewById(R.id.tv_password_msg);

        ivCircle1 = (ImageView)findViewById(R.id.iv_circle_1);
        ivCircle2 = (ImageView)findViewById(R.id.iv_circle_2);
        ivCircle3 = (ImageView)findViewById(R.id.iv_circle_3);
        ivCircle4 = (ImageView)findViewById(R.id.iv_circle_4);

        tvNum1 = (TextView)findViewById(R.id.tv_num_1);
        tvNum2 = (TextView)findViewById(R.id.tv_num_2);
        tvNum3 = (TextView)findViewById(R.id.tv_num_3);
        tvNum4 = (TextView)findViewById(R.id.tv_num_4);
        tvNum5 = (TextView)findViewById(R.id.tv_num_5);
        tvNum6 = (TextView)findViewById(R.id.tv_num_6);
        tvNum7 = (TextView)findViewById(R.id.tv_num_7);
        tvNum8 = (TextView)findViewById(R.id.tv_num_8);
        tvNum9 = (TextView)findViewById(R.id.tv_num_9);
        tvNum0 = (TextView)findViewById(R.id.tv_num_0);
        tvNumBack = (TextView)findViewById(R.id.tv_num_back);
        tvNumClear = (TextView)findViewById(R.id.tv_num_clear);
    }

    private void initControl(){
        if(PasswordConfirmType == Constant.PASSWORD_INPUT_MODE_CONFIRM){
            tvPasswordMsg.setText(getString(R.string.password_confirm_msg));
        }else{
            tvPasswordMsg.setText(getString(R.string.input_password_msg));
        }

        tvNum1.setOnClickListener(this);
        tvNum2.setOnClickListener(this);
        tvNum3.setOnClickListener(this);
        tvNum4.setOnClickListener(this);
        tvNum5.setOnClickListener(this);
        tvNum6.setOnClickListener(this);
        tvNum7.setOnClickListener(this);
        tvNum8.setOnClickListener(this);
        tvNum9.setOnClickListener(this);
        tvNum0.setOnClickListener(this);
        tvNumBack.setOnClickListener(this);
        tvNumClear.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Digit keys append their number; sb is not capped here, and the delayed check is what
        // reacts at four digits.
        switch (v.getId()){
            case R.id.tv_num_1:
                sb.append(1);
                break;
            case R.id.tv_num_2:
                sb.append(2);
                break;
            case R.id.tv_num_3:
                sb.append(3);
                break;
            case R.id.tv_num_4:
                sb.append(4);
                break;
            case R.id.tv_num_5:
                sb.append(5);
                break;
            case R.id.tv_num_6:
                sb.append(6);
                break;
            case R.id.tv_num_7:
                sb.append(7);
                break;
            case R.id.tv_num_8:
                sb.append(8);
                break;
            case R.id.tv_num_9:
                sb.append(9);
                break;
            case R.id.tv_num_0:
                sb.append(0);
                break;
            // This key discards the whole entry and restores the prompt for the current stage; in
            // the second stage (confirmSb full) the first entry is kept, so only the repeat must
            // be retyped.
            case R.id.tv_num_back:
                if(PasswordConfirmType == Constant.PASSWORD_INPUT_MODE_CONFIRM){
                    tvPasswordTitle.setText(getString(R.string.input_password));
                    tvPasswordMsg.setText(getString(R.string.password_confirm_msg));
                }else{
                    if(confirmSb.length() == 4){
                        tvPasswordTitle.setText(getString(R.string.retry_input_password));
                        tvPasswordMsg.setText(getString(R.string.retry_input_password_msg));
                    }else {
                        tvPasswordTitle.setText(getString(R.string.input_password));
                        tvPasswordMsg.setText(getString(R.string.input_password_msg));
                    }
                }
                sb = new StringBuilder();
                drawCircle();
                break;
            case R.id.tv_num_clear:
                // This key removes just the last digit; on an empty entry it does nothing.
                if(sb.length() > 0){
                    sb.deleteCharAt(sb.length()-1);
                }
                break;
        }
        // Redrawn before the check is posted, so a completed entry shows its fourth circle filled
        // during the 100 ms before it is judged and possibly cleared.
        drawCircle();
        handleDelay.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(PasswordConfirmType == Constant.PASSWORD_INPUT_MODE_CONFIRM){
                    // With fewer than four digits nothing happens and the user keeps typing.
                    if(sb.length() == 4){
                        // Only the SHA-256 derived key of the digits is compared: typing 1, 2, 3,
                        // 4 hashes "1234" and compares the result with the key kept by
                        // SettingInfo.
                        if(SettingInfo.getPasswordKey(mContext).equals(AES256Cipher.makeSha256Key(sb.toString()))){
                            PasswordActivity.this.setResult(Constant.RESPONSE_SUCCESS);
                            PasswordActivity.this.finish();
                        }else{
                            // A wrong entry keeps the activity open and clears the digits for
                            // another try.
                            tvPasswordMsg.setText(getString(R.string.not_correspond_password_msg));
                            sb = new StringBuilder();
                            drawCircle();
                        }
                    }
                }else{
                    if(confirmSb.length() == 4){
                        if(sb.length() == 4){
                            // The two entries are compared as strings, so 1234 then 1234 succeeds
                            // while 1234 then 1243 falls to the reset below.
                            if(confirmSb.toString().equals(sb.toString())){
                                Intent intent = new Intent();
                                // The raw digits, not a hash, go back to the caller under the
                                // "password" key.
                                intent.putExtra("password", sb.toString());
                                PasswordActivity.this.setResult(Constant.RESPONSE_SUCCESS, intent);
                                PasswordActivity.this.finish();
                            }else{
                                // A mismatch clears both builders, so the user starts over from
                                // the first entry.
                                tvPasswordTitle.setText(getString(R.string.input_password));
                                tvPasswordMsg.setText(getString(R.string.different_password_msg));
                                sb = new StringBuilder();
                                confirmSb = new StringBuilder();
                                drawCircle();
                            }
                        }
                    }else{
                        // confirmSb is empty in this branch because it is only ever filled with a
                        // complete four-digit entry, so after the append it holds exactly these
                        // four digits.
                        if(sb.length() == 4){
                            tvPasswordTitle.setText(getString(R.string.retry_input_password));
                            tvPasswordMsg.setText(getString(R.string.retry_input_password_msg));
                            confirmSb.append(sb);
                            sb = new StringBuilder();
                            drawCircle();
                        }
                    }
                }
            }
        }, 100);
    }

    private void drawCircle(){
        // All four circles are reset first so a shorter entry after deleting or clearing leaves no
        // stale filled circle. For a length of 2 the switch enters case 2 and fills circles 2 and
        // 1; a length of 0 or above 4 matches no case and leaves all four empty.
        ivCircle1.setBackground(getResources().getDrawable(R.drawable.password_normal));
        ivCircle2.setBackground(getResources().getDrawable(R.drawable.password_normal));
        ivCircle3.setBackground(getResources().getDrawable(R.drawable.password_normal));
        ivCircle4.setBackground(getResources().getDrawable(R.drawable.password_normal));
        // falls through so every circle up to the entered length is filled
        switch (sb.length()){
            case 4:
                ivCircle4.setBackground(getResources().getDrawable(R.drawable.password_focus));
            case 3:
                ivCircle3.setBackground(getResources().getDrawable(R.drawable.password_focus));
            case 2:
                ivCircle2.setBackground(getResources().getDrawable(R.drawable.password_focus));
            case 1:
                ivCircle1.setBackground(getResources().getDrawable(R.drawable.password_focus));
                break;
        }
    }

    /**
     * Created without a Looper argument, so it binds to the thread constructing the activity, the
     * main thread, and the posted checks may touch views directly.
     */
    private Handler handleDelay = new Handler();
}
