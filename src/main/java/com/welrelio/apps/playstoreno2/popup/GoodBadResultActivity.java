/*
 * Popup that fetches and shows the good/bad counts for one item, identified by the "numberID"
 * intent extra. onCreate reads the id, binds five good-count and six bad-count TextViews in
 * initControl, then starts the request. The callback fills those views. A single loading dialog is
 * shown before the request and hidden on either outcome. Only the close button finishes the
 * activity.
 */
package com.welrelio.apps.playstoreno2.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.network.data.GuinGoodBadResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

/**
 * 구인 good/bad 결과 팝업
 */
public class GoodBadResultActivity extends Activity implements View.OnClickListener {
    static final String TAG = "GoodBadResultActivity";

    private Context mContext;
    private Parser mParser;

    /**
     * Starts empty, but Bundle.getString returns null for an absent key, so the id sent may be
     * null when extras exist without "numberID".
     */
    private String mNumberID = "";
    private ProgressSingleDialog progress;

    //결과 화면을 위한 객체
    private TextView mTvGoodChoiceCnt1, mTvGoodChoiceCnt2, mTvGoodChoiceCnt3;
    private TextView mTvGoodChoiceCnt4, mTvGoodChoiceCnt5, mTvBadChoiceCnt1;
    private TextView mTvBadChoiceCnt2, mTvBadChoiceCnt3, mTvBadChoiceCnt4;
    private TextView mTvBadChoiceCnt5, mTvBadChoiceCnt6;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = this;
        mParser = new Parser();

        // Must precede setContentView, which follows the extras check.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 인자값 체크
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mNumberID = extras.getString("numberID");
        }
        setContentView(R.layout.activity_good_bad_result);

        // initControl must run first: the response callback writes to the TextView fields it
        // assigns, and they are null until then.
        initControl();
        loadGoodBadResult();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_close:
                finish();
                break;
            default:
                break;
        }
    }

    private void initControl() {
        Button mButtonClose = (Button) findViewById(R.id.bt_close);
        mButtonClose.setOnClickListener(this);

        mTvGoodChoiceCnt1 = (TextView) findViewById(R.id.tv_good_choice_cnt_1);
        mTvGoodChoiceCnt2 = (TextView) findViewById(R.id.tv_good_choice_cnt_2);
        mTvGoodChoiceCnt3 = (TextView) findViewById(R.id.tv_good_choice_cnt_3);
        mTvGoodChoiceCnt4 = (TextView) findViewById(R.id.tv_good_choice_cnt_4);
        mTvGoodChoiceCnt5 = (TextView) findViewById(R.id.tv_good_choice_cnt_5);

        mTvBadChoiceCnt1 = (TextView) findViewById(R.id.tv_bad_choice_cnt_1);
        mTvBadChoiceCnt2 = (TextView) findViewById(R.id.tv_bad_choice_cnt_2);
        mTvBadChoiceCnt3 = (TextView) findViewById(R.id.tv_bad_choice_cnt_3);
        mTvBadChoiceCnt4 = (TextView) findViewById(R.id.tv_bad_choice_cnt_4);
        mTvBadChoiceCnt5 = (TextView) findViewById(R.id.tv_bad_choice_cnt_5);
        mTvBadChoiceCnt6 = (TextView) findViewById(R.id.tv_bad_choice_cnt_6);
    }

    private void loadGoodBadResult() {
        showLoadingProgress();
        // Both callbacks first hide the loading dialog opened just above, so it closes on success
        // and on failure alike.
        mParser.getGuinGoodBadResult(mNumberID, new ResponseListener() {
            @Override
            public void onResponse(IJsonData data) {
                hideLoadingProgress();
                // A response of any other IJsonData type is ignored: the dialog is hidden, but no
                // count or message is shown.
                if (data instanceof GuinGoodBadResult) {
                    GuinGoodBadResult goodBadResult = (GuinGoodBadResult) data;
                    // A result code of 0 means success. Any other code shows server_error and
                    // leaves the counts as the layout set them.
                    if (goodBadResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {
                        mTvGoodChoiceCnt1.setText(goodBadResult.getGoodCnt1());
                        mTvGoodChoiceCnt2.setText(goodBadResult.getGoodCnt2());
                        mTvGoodChoiceCnt3.setText(goodBadResult.getGoodCnt3());
                        mTvGoodChoiceCnt4.setText(goodBadResult.getGoodCnt4());
                        mTvGoodChoiceCnt5.setText(goodBadResult.getGoodCnt5());

                        mTvBadChoiceCnt1.setText(goodBadResult.getBadCnt1());
                        mTvBadChoiceCnt2.setText(goodBadResult.getBadCnt2());
                        mTvBadChoiceCnt3.setText(goodBadResult.getBadCnt3());
                        mTvBadChoiceCnt4.setText(goodBadResult.getBadCnt4());
                        mTvBadChoiceCnt5.setText(goodBadResult.getBadCnt5());
                        mTvBadChoiceCnt6.setText(goodBadResult.getBadCnt6());
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingProgress();
                Toast.makeText(mContext, mContext.getString(R.string.process_error), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Reuses one dialog across calls. The first call creates it through
     * ProgressSingleDialog.dialogShow; later calls show it again and swallow any exception from
     * show().
     */
    private void showLoadingProgress() {
        if (progress != null) {
            try {
                progress.show();
            } catch (Exception e) {
            }
        } else {
            progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
                @Override
                public void onCancel() {
                    // Reads the field, which holds the dialog once dialogShow has returned and
                    // been assigned.
                    progress.dismiss();
                }
            });
        }
    }

    private void hideLoadingProgress() {
        // Dismisses only a dialog that exists and is showing, so a call before
        // showLoadingProgress, or a repeated call, does nothing.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
