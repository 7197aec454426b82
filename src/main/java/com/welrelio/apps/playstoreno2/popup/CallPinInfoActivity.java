/*
 * Shows a title-less popup with call-pin help text; its only action is the close button, which
 * finishes the activity.
 */
package com.welrelio.apps.playstoreno2.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrelio.apps.playstoreno2.R;

/**
 * 콜핀 안내 페이지 팝업
 */
public class CallPinInfoActivity extends Activity implements View.OnClickListener {
    static final String TAG = "CallPinInfoActivity";
    private Context mContext;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;

        // Removing the title bar has to happen before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_callpin_info);

        getIntent().getExtras();
        initControl();
    }

    @Override
    public void onClick(View v) {
        // Only bt_close is handled. The two message containers also route their taps here and fall
        // to default, so tapping them does nothing; having a listener makes them clickable, which
        // keeps taps from passing through them.
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            default:
                break;
        }
    }

    private void initControl() {
        RelativeLayout mRlMessage = (RelativeLayout) findViewById(R.id.rl_callpin_info);
        LinearLayout mLlMessage = (LinearLayout) findViewById(R.id.ll_callpin_info_content);
        mRlMessage.setOnClickListener(this);
        mLlMessage.setOnClickListener(this);
        Button mButtonClose = (Button) findViewById(R.id.bt_close);
        mButtonClose.setOnClickListener(this);

        //title 설정
        TextView tv_title = (TextView) findViewById(R.id.tv_callpin_title);
        tv_title.setText(getString(R.string.callpin_help));
    }
}
