/*
 * Shows the detail screen for one host entry. onCreate reads name, zone and numberID from the
 * launching intent, then initControl points a WebView at the detail web page for that numberID
 * while loadHostBarDetail fetches structured detail data through Parser. On a SERVER_RESPONSE_OK
 * reply the result replaces mHostBarDetailData, initHeaderInfoView rebuilds the header rows from
 * it and llContent is revealed. The WebView gets a WebClient that routes tel, mailto, intent,
 * market and one talk-link prefix to other apps, a chrome client that turns page alerts and
 * confirms into native dialogs, and a bridge exposed to scripts as "client". The network request
 * and page loads share one loading dialog.
 */
package com.welrelio.apps.playstoreno2.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.main.CompanyInfoActivity;
import com.welrelio.apps.playstoreno2.network.data.HostBarDetailResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ParserInfo;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

import java.net.URISyntaxException;

public class HostDetailActivity extends AppCompatActivity {
	private static final String TAG = DetailActivity.class.getSimpleName();
	private Context mContext;
	
	private WebView webContainer;
	/**
	 * Tracks the page the WebView is on: set on the first load, on each history update and in the
	 * fallback branch of shouldOverrideUrlLoading. The bridge reads it to decide whether to return
	 * the phone number.
	 */
	public String mCurrentURL;

	/**
	 * Stays -1 only when the intent has no extras; Bundle.getInt returns 0 when extras exist but
	 * lack "ad_type".
	 */
	private int adType = -1;

	private Parser mParser;
	private ProgressSingleDialog progress;

	private String mName;
	private String mNumberID;
	/**
	 * Zone code kept as text; initArea parses it to pick a name from the host_zoon array.
	 */
	private String mZoon;

	private LinearLayout llContent;
	private LinearLayout llHeaderInfo;

	/**
	 * Starts as an empty result so header rows can be built before any reply; only a successful
	 * server reply replaces it.
	 */
	private HostBarDetailResult mHostBarDetailData = new HostBarDetailResult();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mParser = new Parser();

		// Extras must be read before initControl runs, because initControl builds the web page URL
		// from mNumberID.
		Bundle extras = getIntent().getExtras();
		if(extras != null) {
			adType = extras.getInt("ad_type");
			mName = extras.getString("name");
			mZoon = extras.getString("zoon");
			mNumberID = extras.getString("numberID");
		}
		
		setContentView(R.layout.activity_host_detail);
		
		initControl();
		initActionBar();
		
		// The header is filled only from this request's callback, so until it answers llContent
		// keeps the visibility the layout gives it.
		loadHostBarDetail(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
		// Up navigation is routed to onBackPressed so it leaves the screen the same way as the
		// back button; other items go to the superclass.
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
		llHeaderInfo = (LinearLayout)findViewById(R.id.ll_header_info);

		ImageView IvBanWoman = (ImageView)findViewById(R.id.iv_ban_woman);
		IvBanWoman.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, so no call
				// permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:1500-0000"));
				startActivity(intent);
			}
		});
		ImageView IvBanHuone = (ImageView)findViewById(R.id.iv_ban_huone);
		IvBanHuone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CompanyInfoActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a CompanyInfoActivity already in the task
				// instead of stacking a second copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		webContainer = (WebView)findViewById(R.id.web_container);
		// webSetting must run before loadUrl so the clients and the bridge are in place for the
		// first page.
		webSetting(webContainer);

		mCurrentURL = ParserInfo.SERVER_URL_HOST_DETAIL_WEB + mNumberID;
		webContainer.loadUrl(mCurrentURL);
	}
	
	private void initActionBar() {
		// Requires a theme that supplies an action bar; without one getSupportActionBar returns
		// null.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.host_detail_info));
	}

	private void initHeaderInfoView() {
		// Clearing first means each successful reply replaces the rows instead of adding a second
		// set; the order of the calls below is the order of the rows on screen.
		llHeaderInfo.removeAllViews();

		initCompanyName();
		initManager();
		initContact();
		initAddress();
		initSetMenu();
		initTC();
		initWorkingTime();
		initArea();
	}

	private void initCompanyName() {
		// Each row method inflates the same row layout with no parent, sets a title and a value,
		// and appends it; the no_info hint shows whenever the value is null or empty. The company
		// name comes from the intent extra, not from the server result.
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.company_name);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		TvData.setText(mName);
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initManager() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.manager);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		TvData.setText(mHostBarDetailData.getOperator());
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initContact() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.contact);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		// The number is formatted only when Utils.isValidPhoneNumber accepts it; otherwise the raw
		// value is shown as is, and a null value leaves the hint showing.
		TvData.setText(Utils.isValidPhoneNumber(mHostBarDetailData.getTel()) ? PhoneNumberUtils.formatNumber(mHostBarDetailData.getTel()) : mHostBarDetailData.getTel());
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		LinearLayout LlButton = (LinearLayout)LayoutRow.findViewById(R.id.ll_detail_btn);
		// Only the contact row shows the button strip, holding the dial and SMS actions.
		LlButton.setVisibility(View.VISIBLE);

		LinearLayout LlItem1 = (LinearLayout)LayoutRow.findViewById(R.id.ll_detail_btn_data_1);
		LlItem1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read when tapped, not when the row is built, so it uses whatever
				// data is stored at that moment.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mHostBarDetailData.getTel()));
				startActivity(intent);
			}
		});
		LlItem1.setVisibility(View.VISIBLE);

		LinearLayout LlItem2 = (LinearLayout)LayoutRow.findViewById(R.id.ll_detail_btn_data_2);
		LlItem2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto URI opens a messaging app addressed to the number,
				// with no text.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + mHostBarDetailData.getTel()));
				startActivity(intent);
			}
		});
		LlItem2.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initAddress() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.address);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		TvData.setText(mHostBarDetailData.getAddress());
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initSetMenu() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.set_menu);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		TvData.setText(mHostBarDetailData.getSetMenu());
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initTC() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.TC);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		TvData.setText(mHostBarDetailData.getTc());
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initWorkingTime() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.working_time);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		TvData.setText(mHostBarDetailData.getWorkTime());
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void initArea() {
		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View LayoutRow = layoutInflater.inflate( R.layout.layout_row_detail_item, null );

		TextView TvTitle = (TextView)LayoutRow.findViewById(R.id.tv_detail_title);
		TvTitle.setText(R.string.zoon);

		String[] arr = mContext.getResources().getStringArray(R.array.host_zoon);

		TextView TvData = (TextView)LayoutRow.findViewById(R.id.tv_detail_data);
		// The raw code is shown first and stays whenever the array lookup below is skipped.
		TvData.setText(mZoon);
		// If mZoon is null or not a number, parseInt throws NumberFormatException and idx stays 0,
		// so the lookup picks entry 1. For example, "3" shows arr[4] when the array has at least
		// five entries; with fewer, the text stays "3".
		int idx = 0;
		try {
			idx = Integer.parseInt(mZoon);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// the zone names start one entry after the zone code
		if(arr.length > idx + 1)
			TvData.setText(arr[idx + 1]);
		TvData.setHint(R.string.no_info);
		TvData.setVisibility(View.VISIBLE);

		llHeaderInfo.addView(LayoutRow);
	}

	private void loadHostBarDetail(Boolean isShowDialog) {
		// The dialog is shown only on request, but each response callback dismisses it.
		if(isShowDialog) {
			showLoadingProgress();
		}
		// The device's local IP address is sent with the number ID.
		String IPAddress = Utils.getLocalIpAddressString();
		mParser.getHostDetail(mNumberID, IPAddress, new ResponseListener() {
			@Override
			public void onResponse(IJsonData response) {
				hideLoadingProgress();

				// A response of any other type is ignored, leaving the header empty and the dialog
				// dismissed.
				if(response instanceof HostBarDetailResult) {
					HostBarDetailResult result = (HostBarDetailResult)response;
					// Any result code other than SERVER_RESPONSE_OK keeps the previous data and
					// only shows the server_error toast.
					if(result.getResultCode() == Constant.SERVER_RESPONSE_OK) {
						mHostBarDetailData = result;
						initHeaderInfoView();

						llContent.setVisibility(View.VISIBLE);
					} else {
						hideLoadingProgress();

						Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley reports network and request failures here, and these show the
				// process_error toast.
				hideLoadingProgress();

				Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void webSetting(WebView webview) {
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Page scripts reach the Javascript object as window.client; its @JavascriptInterface
		// methods run on a WebView thread, not the UI thread.
		webview.addJavascriptInterface(new Javascript(this, this), "client");
		webview.setWebViewClient(new WebClient());

        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		// LOAD_NO_CACHE sends every load to the network instead of using cached copies.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Mixed content mode exists only from Lollipop; ALWAYS_ALLOW lets https pages load http
		// resources.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// Consuming long presses stops the WebView from starting text selection or showing its
		// context menu.
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(R.string.app_name)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.cancel();
							}
						})
						.setCancelable(false)
						.create()
						.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * Bridge methods called from page scripts. Its own mContext hides the activity's field of the
	 * same name, while finish and getSystemService act on the enclosing activity.
	 */
	private class Javascript {
		Activity mActivity = null;
		Context mContext = null;

		Javascript(Activity activity, Context context) {
			mActivity = activity;
			mContext = context;
		}

		@JavascriptInterface
		public String getLoginUserNumber() {
			DMCLog.i(null, TAG, "call getLoginUserNumber()");
			return "";
		}

		@JavascriptInterface
		public String getLoginPhonenumber() {
			// Only the app's own pages get the phone's number, not a page a link led elsewhere to.
			if(!mCurrentURL.startsWith(ParserInfo.HTTP_SERVER_URL_DOMAIN + "/") && !mCurrentURL.startsWith(ParserInfo.HTTPS_SERVER_URL_DOMAIN + "/"))
				return "";
			// getLine1Number can return null or an empty string, depending on the SIM and on
			// permissions.
			TelephonyManager mgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			String line1Number = mgr.getLine1Number();
			// Every occurrence of "+82" is replaced by "0", not only a leading one.
			String phoneNumber = (line1Number == null) ? null : line1Number.replace("+82", "0");
			DMCLog.i(null, TAG, "call getLoginPhonenumber():" + line1Number);

			// Both null and empty collapse to an empty string, so the page never receives null.
			return (phoneNumber == null || phoneNumber.equals("")) ? "" : phoneNumber;
		}

		@JavascriptInterface
		public String isMobile() {
			DMCLog.i(null, TAG, "isMobile()");
			return "AppMobile";
		}

		@JavascriptInterface
		public void onCloseWindow() {
			DMCLog.i(null, TAG, "onCloseWindow()");
			// Lets the page close this screen.
			finish();
		}

		@JavascriptInterface
		public void loadLogin() {
			DMCLog.i(null, TAG, "call loadLogin()");
		}

		@JavascriptInterface
		public void callLoginData(String memberId) {

		}

		@JavascriptInterface
		public void getDebugLog(String contents) {
			// Sends debug text from the page to the app log.
			DMCLog.i(null, TAG, "call getDebugLog() = " + contents);
		}
	}

	/**
	 * Page start and finish drive the same loading dialog the detail request uses.
	 */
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
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			// Keeps mCurrentURL in step with every navigation the WebView records, including back
			// and forward moves that do not pass through shouldOverrideUrlLoading.
			super.doUpdateVisitedHistory(view, url, isReload);
			mCurrentURL = url;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Every branch returns true. URLs that match no scheme are loaded again by loadUrl in
			// this same WebView, so links never leave the app's browser.
			DMCLog.i(null, TAG, "call shouldOverrideUrlLoading() = " + url);
			if(url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;

			} else if(url.startsWith("mailto:")) {
				// Removing the scheme leaves any query part, such as a subject parameter, inside
				// the address.
				String mail = url.replace("mailto:", "");
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mail });
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.content));

				// Checking resolveActivity first avoids ActivityNotFoundException when no mail app
				// is installed.
				if(intent.resolveActivity(getPackageManager()) != null){
					startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
				}else{
					Toast.makeText(mContext, getString(R.string.unsupport_email), Toast.LENGTH_SHORT).show();
				}
				return true;

			} else if(url.startsWith("intent:") || url.startsWith("#intent:")) {
				// Opens the target app if its package has a launch intent and otherwise opens that
				// package's store page. Any exception from parsing or launching is printed, and
				// the URL is still treated as handled.
				try {
					Intent intent = parseBrowsableIntent(url);
					if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
						startActivity(intent);
					} else {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
						goToMarket.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(goToMarket);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;

			} else if(url.startsWith("market:")) {
				// Only URISyntaxException is caught in this branch.
				try {
					Intent intent = parseBrowsableIntent(url);
					if (intent != null) {
						startActivity(intent);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				return true;

			} else if(url.startsWith("http://qr.kakao.com/talk/")) {
				// This link prefix is handled the same way as intent URLs: the app if installed,
				// otherwise its store page.
				try {
					Intent intent = parseBrowsableIntent(url);
					if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
						startActivity(intent);
					} else {
						Intent goToMarket = new Intent(Intent.ACTION_VIEW);
						goToMarket.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(goToMarket);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;

			} else {
				mCurrentURL = url;
				webView.loadUrl(url);
				return true;
			}
		}
	}

	private Intent parseBrowsableIntent(String url) throws URISyntaxException {
		// The parsed intent gets CATEGORY_BROWSABLE, and its component and selector are cleared,
		// so it resolves only through browsable intent matching and not to a named component.
		// setSelector exists only from API 15.
		Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent.setSelector(null);
		}
		return intent;
	}

	private void showLoadingProgress() {
		// The dialog is created once and reused; exceptions from showing an existing dialog are
		// swallowed. Its cancel callback dismisses that same instance.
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
		// Dismissing only while showing makes repeated hide calls from the different callbacks
		// harmless.
		if((progress != null) && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
