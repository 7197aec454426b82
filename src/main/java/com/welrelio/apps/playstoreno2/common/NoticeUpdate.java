/*
 * Shows a one-time notice popup for the current screen. start() asks Parser for the notices that
 * match mFrom and the user's member type. On an OK result it keeps the response in checkNotice and
 * reads the "do not show" flag that SettingInfo stores under the first entry's number; if that
 * flag is unset, it posts getNotices to the UI thread. getNotices builds the dialog, loads the
 * popup image and wires the image tap to a board detail screen, and wires the OK button to save
 * the checkbox state. The Context passed to start() must be an Activity, because it is cast to one
 * throughout, and clear() dismisses whatever dialog is open.
 */
package com.welrelio.apps.playstoreno2.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.detail.BbsDetailActivity;
import com.welrelio.apps.playstoreno2.network.data.VerHistoryData;
import com.welrelio.apps.playstoreno2.network.data.VerHistoryResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

public class NoticeUpdate {
	public static final String TAG = "NoticeUpdate";
	/**
	 * Set by start() and cast to Activity when posting to the UI thread, inflating the layout and
	 * setting the result.
	 */
	private Context mContext = null;
	private Handler mHandler = null;
	private Dialog mDialog = null;
	/**
	 * Written by the response callback; getNotices and its click listeners read it later, so it
	 * must be set before the runnable runs.
	 */
	private VerHistoryResult checkNotice;
	/**
	 * Sent as the first argument of getCheckNotices; it stays null when the no-argument
	 * constructor is used.
	 */
	private String mFrom = null;
	private Parser mParser;

	public NoticeUpdate(){
		super();
	}

	public NoticeUpdate(String from){
		mFrom = from;
	}

	/**
	 * The callbacks run later, after the response arrives; start() itself returns straight away,
	 * once the request is handed to the Parser.
	 */
	public void start(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;

		mParser = new Parser();
		final int memberType = UserInfo.getUserMemberType(mContext);
		mParser.getCheckNotices(mFrom, memberType, new ResponseListener() {
			@Override
			public void onResponse(IJsonData jsonData) {
				if(jsonData instanceof VerHistoryResult) {
					checkNotice = (VerHistoryResult)jsonData;
					if (mContext == null)
						return;

					// Any other result code, and any response that is not a VerHistoryResult, ends
					// here without a popup.
					if(checkNotice.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						// 버전 정보
						final VerHistoryData mVerHistoryData = checkNotice.getVerHistoryDatas().get(0);
						final String number = mVerHistoryData.getNumber();
						// getNotDispNotice returns false for a number that was never stored, so a
						// new notice is always offered once.
						boolean isFlag = SettingInfo.getNotDispNotice(mContext, number);
						if(!isFlag){
							//팝업보구기
							((Activity) mContext).runOnUiThread(getNotices);
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

				Toast.makeText(mContext, mContext.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Runs on the UI thread and builds a fresh Dialog each time, unless one is already showing.
	 */
	Runnable getNotices = new Runnable() {
		public void run() {
			// A screen that is closing gets no popup: a dialog cannot be shown on it.
			if (mContext == null || ((Activity) mContext).isFinishing()) return;

			// Stops a second popup from stacking when the response is delivered again while the
			// first is still open.
			if(mDialog != null && mDialog.isShowing()){
				return;
			}
			mDialog = new Dialog(mContext);
			final LinearLayout linearLayout = (LinearLayout) ((Activity) mContext).getLayoutInflater().inflate(R.layout.layout_common_notice, null);
			final ImageView iv_notice_content = (ImageView) linearLayout.findViewById(R.id.iv_notice_content);
			LinearLayout ll_not_disp = (LinearLayout) linearLayout.findViewById(R.id.ll_not_disp);//하단체크
			final CheckBox cbDoNotShowAgain = (CheckBox) linearLayout.findViewById(R.id.cb_do_not_show_again);
			TextView tvDoNotShowAgain = (TextView) linearLayout.findViewById(R.id.tv_do_not_show_again);
			Button bt_ok = (Button) linearLayout.findViewById(R.id.bt_ok);
			String urlPopup = checkNotice.getVerHistoryDatas().get(0).getImageUrlPopup();
			// With no popup URL, the runnable returns before show(), so nothing is displayed for
			// this notice.
			if(urlPopup.isEmpty()){
				return;
			}
			// setImageURI cannot open a web image and leaves the view empty, so the loader comes after it.
			iv_notice_content.setImageURI(Uri.parse(checkNotice.getVerHistoryDatas().get(0).getImageUrl()));
			// The popup URL goes through Utils.getWebUrl and is loaded with the application's
			// shared display options and first-load listener.
			PlayStoreApplication.getImageLoader().displayImage(Utils.getWebUrl(urlPopup), iv_notice_content, PlayStoreApplication.options, PlayStoreApplication.animateFirstListener);

			iv_notice_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkNotice != null) {
						// The table name and the number of the linked post both come from the same
						// first entry that the popup shows.
						String linkTbName = checkNotice.getVerHistoryDatas().get(0).getTbName();
						String linkTbNumber = checkNotice.getVerHistoryDatas().get(0).getTbNumber();

						// Both values are needed to address a post, so a tap on a notice without a
						// link does nothing.
						if(TextUtils.isEmpty(linkTbName) || TextUtils.isEmpty(linkTbNumber)) return;

						Intent bbsDetail = new Intent(mContext, BbsDetailActivity.class);
						// CLEAR_TOP together with SINGLE_TOP brings an existing BbsDetailActivity
						// in the task forward instead of stacking a new one.
						bbsDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						bbsDetail.putExtra("tbName", linkTbName);
						bbsDetail.putExtra("bbsNumber", linkTbNumber);
						mContext.startActivity(bbsDetail);

					}
				}
			});

			// The checkbox starts unchecked every time; the stored flag is written only when OK is
			// pressed.
			cbDoNotShowAgain.setChecked(false);
			tvDoNotShowAgain.setText(R.string.do_not_show_agin);
			// The whole bottom row toggles the checkbox, so tapping its label works the same as
			// tapping the box.
			ll_not_disp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (cbDoNotShowAgain.isChecked())
						cbDoNotShowAgain.setChecked(false);
					else cbDoNotShowAgain.setChecked(true);
				}
			});
			bt_ok.setText(R.string.btn_ok);
			bt_ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mDialog.dismiss();
					final VerHistoryData mVerHistoryData = checkNotice.getVerHistoryDatas().get(0);
					String number = mVerHistoryData.getNumber(); //설정정보 number
					// Writing false when the box is unchecked overwrites any earlier true for this
					// number, and the Activity result is then set to 1 for the caller.
					if (cbDoNotShowAgain.isChecked()) {
						SettingInfo.setNotDispNotice(mContext, number, true);
					} else SettingInfo.setNotDispNotice(mContext, number, false);

					((Activity) mContext).setResult(1);
				}
			});
			// A window feature must be requested before setContentView, so this call has to come
			// before the next one.
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			mDialog.setContentView(linearLayout);
			// The transparent window background leaves only the inflated layout visible around the
			// image.
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Closing with the back key skips the OK handler, so no flag is saved and the notice
			// appears again next time.
			mDialog.setCancelable(true);
	        /**
             * 다이얼로그 가로 넓이를 화면에 맞게 조정 (화면에다 딱 붙여서) 최소한의 여백만 남김
             */
	        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
	        // The existing window attributes are copied first, so that only the width and height
	        // are overridden.
	        params.copyFrom(mDialog.getWindow().getAttributes());
	        params.width = WindowManager.LayoutParams.MATCH_PARENT;
	        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        mDialog.getWindow().setAttributes(params);
			mDialog.show();
		}
	};

	/**
	 * Sends empty message 0 to the handler given to start(); it does nothing if start() was never
	 * called.
	 */
	public void finish() {
		if (mHandler != null)
			mHandler.sendEmptyMessage(0);
	}

	/**
	 * 공지팝업창 종료
	 */
	public void clear() {
		// Setting mDialog to null lets the next getNotices run build a new dialog, since the
		// isShowing check is then skipped.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
