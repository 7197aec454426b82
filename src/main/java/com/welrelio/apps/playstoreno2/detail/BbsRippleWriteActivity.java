/*
 * Edits an existing board reply. The reply object, a password and a table name arrive as intent
 * extras, and the reply's current text is shown in an editable field. When the register button is
 * pressed, the text is trimmed and checked, then sent through Parser.setRippleModify. On a
 * successful result code, the same reply object is updated with the new text and server date,
 * returned under "data" with RESPONSE_SUCCESS, and the screen closes. One shared progress dialog
 * is shown before the request and hidden in both callbacks.
 */
package com.welrelio.apps.playstoreno2.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.data.BbsRippleData;
import com.welrelio.apps.playstoreno2.network.data.BbsRippleResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

public class BbsRippleWriteActivity extends AppCompatActivity{

    private static final String TAG = BbsRippleWriteActivity.class.getSimpleName();

    private Context mContext;
    private Parser mParser;

    private LinearLayout llContent;

    /**
     * Sent unchanged with the modify request. It defaults to an empty string when the
     * "bbsPassword" extra is absent.
     */
    private String mRipplePassward="";
    private String mRippleComment="";
    private String mTbName;
    /**
     * Must be supplied under the "data" extra, because initControl and setBbsRippleModify
     * dereference it without a null check.
     */
    BbsRippleData mBbsRippleData;

    private ProgressSingleDialog progress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        mParser = new Parser();

        // Extras are read before setContentView and initControl, because initControl fills the
        // text field from mBbsRippleData.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            mBbsRippleData = extras.getParcelable("data");
            mRipplePassward = extras.getString("bbsPassword","");
            mTbName=extras.getString("tbName","");
        }

        setContentView(R.layout.activity_bbs_ripple_write);
        initControl();
        initActionBar();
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

    /**
     * Every exit plays the left-to-right slide, whether it comes from back, the up arrow or a
     * successful save.
     */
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
        switch (item.getItemId()) {
            // The up arrow behaves like the back key. No result is set on this path, so the caller
            // gets the default canceled result.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initControl() {

        EditText editTextComment = findViewById(R.id.et_comment);
        editTextComment.setText(mBbsRippleData.getRippleComment());
        // Seeds the field value before the watcher is attached. Without it, pressing register
        // without editing would send an empty string and show the hint instead of resending the
        // original text.
        mRippleComment = editTextComment.getText().toString();
        editTextComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps mRippleComment equal to the live field text, so the click handler never
                // reads the view directly.
                mRippleComment = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editTextComment.setOnTouchListener
                (new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (v.getId() ==  R.id.et_comment) {
                            // Asking the parent not to intercept lets a multi-line field scroll
                            // its own text inside a scrolling container. Interception is given
                            // back on ACTION_UP, and returning false lets the EditText still
                            // handle the touch normally.
                            v.getParent().requestDisallowInterceptTouchEvent(true);

                            switch (event.getAction() & MotionEvent.ACTION_MASK){
                                case MotionEvent.ACTION_UP:
                                    v.getParent().requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                        }
                        return false;
                    }
                });

        LinearLayout btnRegister = findViewById(R.id.ll_register_btn);

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed value is stored back, so "  hi  " is sent as "hi". Text made only of
                // spaces becomes empty and triggers the hint toast instead of a request.
                mRippleComment=mRippleComment.trim();

                if (TextUtils.isEmpty(mRippleComment)) {
                    Toast.makeText(mContext, getString(R.string.bbs_comment_hint), Toast.LENGTH_SHORT).show();
                    return;
                }

                setBbsRippleModify();
            }
        });
    }


    private void initActionBar() {
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bbs_ripple_modify));
    }

    private void setBbsRippleModify(){

        showLoadingProgress();

        // Logged-out users send an empty user id, leaving the password as the only
        // credential-related field passed.
        String userId = "";
        if (SettingInfo.getLogin(mContext)) {
            userId = UserInfo.getUserId(mContext);
        }

        String rippleNumber = mBbsRippleData.getRippleNumber();
        String ip = Utils.getLocalIpAddressString();
        String device_id = Utils.getUniqueID(mContext);

        // The request carries the table name, reply number, user id, password, trimmed text, local
        // IP and device id. Exactly one of the two callbacks ends the loading state.
        mParser.setRippleModify(mTbName, rippleNumber, userId, mRipplePassward, mRippleComment, ip, device_id, new ResponseListener(){

            @Override
            public void onResponse(IJsonData json) {
                hideLoadingProgress();
                // Any response that is not a BbsRippleResult only hides the dialog, with no toast
                // and no result.
                if(json instanceof BbsRippleResult) {
                    BbsRippleResult rippleResult = (BbsRippleResult)json;
                    if(rippleResult.getResultCode()==Constant.SERVER_RESPONSE_OK) {

                        Intent returnIntent = new Intent();

                        // The passed-in object itself is updated and returned, so the caller can
                        // swap it into its list without parsing again.
                        mBbsRippleData.setRippleComment(mRippleComment); //해당글 내용 변경
                        mBbsRippleData.setRippleRegDate(rippleResult.getRippleRegDate()); //해당글 등록 시간 받아와서 변경
                        returnIntent.putExtra("data", mBbsRippleData);

                        // The result is set before finish so the caller actually receives it.
                        setResult(Constant.RESPONSE_SUCCESS, returnIntent);
                        finish();

                        Toast.makeText(mContext, getString(R.string.bbs_ripple_modify_success), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(mContext, getString(R.string.bbs_ripple_modify_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                hideLoadingProgress();
                Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first call creates the dialog through dialogShow, and later calls reuse that instance.
     * Exceptions from show are swallowed. Cancelling only dismisses the dialog and does not stop
     * the request.
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e){
            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress() {
        if (progress != null) {
            // Dismisses only a visible dialog, so a second call, or a call after cancel, does
            // nothing.
            if ( progress.isShowing()) progress.dismiss();
        }
    }



}
