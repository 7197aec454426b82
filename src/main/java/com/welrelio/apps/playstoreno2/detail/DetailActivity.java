package com.welrelio.apps.playstoreno2.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.CommonDialog;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.db.DataBaseHelper;
import com.welrelio.apps.playstoreno2.network.data.GuinDetailResult;
import com.welrelio.apps.playstoreno2.network.data.MobileCallPinResult;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;
import com.welrelio.apps.playstoreno2.popup.CallPinInfoActivity;
import com.welrelio.apps.playstoreno2.popup.GoodBadResultActivity;
import com.welrelio.apps.playstoreno2.popup.PictureViewActivity;

import java.util.ArrayList;

/**
 * Job-ad detail: the ad's base record from guin_detail_base.php above its web page, the call
 * (call-pin service or phone), the good/bad vote with its reason, the vote tally popup and the
 * ad's pictures. Every opened ad is recorded for the "Today" tab.
 */
public class DetailActivity extends AppCompatActivity {
	private static final String TAG = DetailActivity.class.getSimpleName();
	private Context mContext;

	private WebView webContainer;

	private int adType = -1;
	private String mNumberID;

	private Parser mParser;
	private ProgressSingleDialog progress;

	private LinearLayout llContent;
	private TextView tvGuinTitle;
	private TextView tvGuinComName;
	private LinearLayout llCallPin;
	private TextView tvCallPin;
	private Button btCall;
	private Button btGood;
	private Button btBad;
	private Button btPicture;

	private GuinDetailResult mGuinDetailData = new GuinDetailResult();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mParser = new Parser();

		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			adType = extras.getInt("ad_type");
			mNumberID = extras.getString("numberID");
		}

		setContentView(R.layout.activity_detail);

		initControl();
		initActionBar();

		// Every opened ad is listed on the Today tab. Reopening one, also from that tab, only
		// moves its date to today.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DataBaseHelper.getInstance(mContext).addJobsTodayInfo(mNumberID);
			}
		}).start();

		loadGuinDetail(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
		}
		return super.onOptionsItemSelected(item);
	}

	private void initControl() {
		llContent = (LinearLayout)findViewById(R.id.ll_content);
		tvGuinTitle = (TextView)findViewById(R.id.tv_guin_title);
		tvGuinComName = (TextView)findViewById(R.id.tv_guin_com_name);
		llCallPin = (LinearLayout)findViewById(R.id.ll_callpin);
		tvCallPin = (TextView)findViewById(R.id.tv_callpin);

		Button btCallPinInfo = (Button)findViewById(R.id.bt_callpin_info);
		btCallPinInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, CallPinInfoActivity.class));
			}
		});

		btCall = (Button)findViewById(R.id.bt_call);
		btCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onCall();
			}
		});

		btGood = (Button)findViewById(R.id.bt_good);
		btGood.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGoodBad(Constant.FAVOR_TYPE_GOOD);
			}
		});

		btBad = (Button)findViewById(R.id.bt_bad);
		btBad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGoodBad(Constant.FAVOR_TYPE_BAD);
			}
		});

		Button btGoodBadResult = (Button)findViewById(R.id.bt_good_bad_result);
		btGoodBadResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GoodBadResultActivity.class);
				intent.putExtra("numberID", mNumberID);
				startActivity(intent);
			}
		});

		btPicture = (Button)findViewById(R.id.bt_picture);
		btPicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PictureViewActivity.class);
				intent.putStringArrayListExtra("image_url_item", mGuinDetailData.getImgUrls());
				intent.putExtra("position", 0);
				intent.putExtra("talk_type", false);
				intent.putExtra("image_download", true);
				startActivity(intent);
			}
		});

		webContainer = (WebView)findViewById(R.id.web_container);
		webSetting(webContainer);

		webContainer.loadUrl(ParserInfo.SERVER_URL_GUIN_DETAIL_WEB + mNumberID);
	}

	private void initActionBar() {
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.guin_detail_info));
	}

	private void initHeaderInfoView() {
		tvGuinTitle.setText(mGuinDetailData.getGuinTitle());
		tvGuinComName.setText(mGuinDetailData.getGuinComName());

		tvCallPin.setText(getString(R.string.detail_callpin, mGuinDetailData.getCallpin()));
		llCallPin.setVisibility(isCallPinUsed() ? View.VISIBLE : View.GONE);
		btCall.setVisibility((isCallPinUsed() || isPhoneUsed()) ? View.VISIBLE : View.GONE);

		btGood.setText(getString(R.string.detail_good, mGuinDetailData.getGuinGood()));
		btBad.setText(getString(R.string.detail_bad, mGuinDetailData.getGuinBad()));

		int pictureCount = mGuinDetailData.getImgUrls().size();
		btPicture.setText(getString(R.string.detail_picture, pictureCount));
		btPicture.setVisibility(pictureCount > 0 ? View.VISIBLE : View.GONE);
	}

	private Constant.UseType getUseType() {
		int type = mGuinDetailData.getCallPinUseType();
		if(type < 0 || type >= Constant.UseType.values().length) {
			return Constant.UseType.USE_PHONE;
		}
		return Constant.UseType.values()[type];
	}

	private boolean isCallPinUsed() {
		return getUseType() != Constant.UseType.USE_PHONE && !TextUtils.isEmpty(mGuinDetailData.getCallpin());
	}

	private boolean isPhoneUsed() {
		return getUseType() != Constant.UseType.USE_CALLPIN && !TextUtils.isEmpty(mGuinDetailData.getGuinPhone());
	}

	private void onCall() {
		if(isCallPinUsed() && isPhoneUsed()) {
			ArrayList<String> menuTitle = new ArrayList<>();
			menuTitle.add(getString(R.string.detail_call_callpin));
			menuTitle.add(getString(R.string.detail_call_phone));
			CommonDialog.showCommonMenuDialog(mContext, menuTitle, null, new CommonDialog.OnSetCommonBtnClickListener() {
				@Override
				public void onClick(View view, int position) {
					CommonDialog.dismissAlertDialog();
					if(position == 0) {
						callCallPin();
					} else {
						callPhone();
					}
				}
			});
		} else if(isCallPinUsed()) {
			callCallPin();
		} else if(isPhoneUsed()) {
			callPhone();
		}
	}

	private void callPhone() {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mGuinDetailData.getGuinPhone()));
		startActivity(intent);
	}

	/**
	 * Tells the call-pin service who is calling about this ad, then dials the service number with
	 * the ad's call-pin after a pause.
	 */
	private void callCallPin() {
		showLoadingProgress();
		String sender = SettingInfo.getLogin(mContext) ? UserInfo.getUserPhoneNumber(mContext) : "";
		if (TextUtils.isEmpty(sender)) {
			// Logged out: the phone's own number, as the device registration sends it.
			try {
				sender = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number().replace("+82", "0");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mParser.setMobileCallPin("call", mNumberID, sender, new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				hideLoadingProgress();

				if(response instanceof MobileCallPinResult) {
					if(((MobileCallPinResult)response).getResultCode() == Constant.SERVER_RESPONSE_OK) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(Constant.CALLPIN_SERVICE_NUMBER + "," + mGuinDetailData.getCallpin()));
						startActivity(intent);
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

	/**
	 * Sends the good or bad vote. Once it is taken, the user picks one of the ad's reasons for it.
	 */
	private void setGoodBad(final String favorType) {
		showLoadingProgress();
		mParser.setGuinGoodBad(favorType, getLoginUserId(), mNumberID, Utils.getLocalIpAddressString(), new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				hideLoadingProgress();

				if(response instanceof NormalResult) {
					NormalResult result = (NormalResult)response;
					if(result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						showGoodBadChoice(favorType);
					} else {
						showGoodBadError(result.getResultCode());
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

	private void showGoodBadChoice(final String favorType) {
		boolean isGood = Constant.FAVOR_TYPE_GOOD.equals(favorType);
		ArrayList<String> choices = isGood ? mGuinDetailData.getGoodChoices() : mGuinDetailData.getBadChoices();

		if(choices.isEmpty()) {
			Toast.makeText(mContext, getString(R.string.detail_good_bad_success), Toast.LENGTH_SHORT).show();
			loadGuinDetail(false);
			return;
		}

		new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(isGood ? R.string.detail_good_choice : R.string.detail_bad_choice)
				.setItems(choices.toArray(new String[choices.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The choice is sent as its 1-based place among the ad's reasons.
						setGoodBadChoice(favorType, String.valueOf(which + 1));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create()
				.show();
	}

	private void setGoodBadChoice(String favorType, String choice) {
		showLoadingProgress();
		mParser.setGuinGoodBadChoice(favorType, getLoginUserId(), mNumberID, Utils.getLocalIpAddressString(), choice, Utils.getUniqueID(mContext), new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				hideLoadingProgress();

				if(response instanceof NormalResult) {
					NormalResult result = (NormalResult)response;
					if(result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						Toast.makeText(mContext, getString(R.string.detail_good_bad_success), Toast.LENGTH_SHORT).show();
						loadGuinDetail(false);
					} else {
						showGoodBadError(result.getResultCode());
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

	private void showGoodBadError(int resultCode) {
		int msg;
		switch(resultCode) {
			case Constant.SERVER_RESPONSE_GOOD_BAD_DUPLICATED:
				msg = R.string.detail_good_bad_duplicated;
				break;
			case Constant.SERVER_RESPONSE_GOOD_BAD_INSERT_ERROR:
				msg = R.string.detail_good_bad_insert_error;
				break;
			case Constant.SERVER_RESPONSE_GOOD_BAD_UPDATE_ERROR:
				msg = R.string.detail_good_bad_update_error;
				break;
			default:
				msg = R.string.server_error;
		}
		Toast.makeText(mContext, getString(msg), Toast.LENGTH_SHORT).show();
	}

	private String getLoginUserId() {
		return SettingInfo.getLogin(mContext) ? UserInfo.getUserId(mContext) : "";
	}

	private void loadGuinDetail(Boolean isShowDialog) {
		if(isShowDialog) {
			showLoadingProgress();
		}
		mParser.getGuinDetail(mNumberID, new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				hideLoadingProgress();

				if(response instanceof GuinDetailResult) {
					GuinDetailResult result = (GuinDetailResult)response;
					if(result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						mGuinDetailData = result;
						initHeaderInfoView();

						llContent.setVisibility(View.VISIBLE);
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

	@SuppressLint("SetJavaScriptEnabled")
	public void webSetting(WebView webview) {
		webview.setWebViewClient(new WebClient());

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	class WebClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			showLoadingProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideLoadingProgress();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = " + url);
			if(url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			} else {
				webView.loadUrl(url);
				return true;
			}
		}
	}

	private void showLoadingProgress() {
		if(progress != null) {
			try {
				progress.show();
			} catch (Exception e) {
			}
		}else {
			progress = ProgressSingleDialog.dialogShow(mContext, getString(R.string.loading), new ProgressSingleDialog.OnCancelInterface() {
				@Override
				public void onCancel() {
					progress.dismiss();
				}
			});
		}
	}

	private void hideLoadingProgress() {
		if((progress != null) && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
