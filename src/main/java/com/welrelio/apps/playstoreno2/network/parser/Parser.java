/*
 * Sends the app's HTTP POST calls to its PHP endpoints and turns each JSON reply into a typed
 * result for a ResponseListener. Most public methods copy their arguments into name-value pairs,
 * usually swapping null for an empty string, flatten them into one JSONObject with convertToJson
 * and pass it with a result class to doRequestPost. doRequestPost queues a Volley request and, on
 * reply, creates that class and feeds the body to its parse method. Two methods that carry image
 * paths go instead through doRequestPostWithFile, which starts an UploadFileToServer task that
 * sends a multipart form with Apache HttpClient on a thread pool and shows progress in a
 * notification. The notification manager and builder are instance fields, replaced when each
 * upload starts and read later by the running task.
 */
package com.welrelio.apps.playstoreno2.network.parser;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.JsonReader;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welrelio.apps.playstoreno2.PlayStoreApplication;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.network.AndroidMultiPartEntity;
import com.welrelio.apps.playstoreno2.network.data.BbsDataResult;
import com.welrelio.apps.playstoreno2.network.data.BbsDetailResult;
import com.welrelio.apps.playstoreno2.network.data.BbsRippleResult;
import com.welrelio.apps.playstoreno2.network.data.BbsSearchResult;
import com.welrelio.apps.playstoreno2.network.data.BbsWriteResult;
import com.welrelio.apps.playstoreno2.network.data.CheckVersionResult;
import com.welrelio.apps.playstoreno2.network.data.GuinDataResult;
import com.welrelio.apps.playstoreno2.network.data.GuinDetailResult;
import com.welrelio.apps.playstoreno2.network.data.GuinGoodBadResult;
import com.welrelio.apps.playstoreno2.network.data.GuinSearchResult;
import com.welrelio.apps.playstoreno2.network.data.HostBarDataResult;
import com.welrelio.apps.playstoreno2.network.data.HostBarDetailResult;
import com.welrelio.apps.playstoreno2.network.data.MemberInfoResult;
import com.welrelio.apps.playstoreno2.network.data.MemberLogInResult;
import com.welrelio.apps.playstoreno2.network.data.MemberModifyResult;
import com.welrelio.apps.playstoreno2.network.data.MobileCallPinResult;
import com.welrelio.apps.playstoreno2.network.data.NormalResult;
import com.welrelio.apps.playstoreno2.network.data.NoteDataResult;
import com.welrelio.apps.playstoreno2.network.data.PersonResult;
import com.welrelio.apps.playstoreno2.network.data.SearchAreaResult;
import com.welrelio.apps.playstoreno2.network.data.TalkActionResult;
import com.welrelio.apps.playstoreno2.network.data.TalkChatResult;
import com.welrelio.apps.playstoreno2.network.data.TalkListData;
import com.welrelio.apps.playstoreno2.network.data.TalkListResult;
import com.welrelio.apps.playstoreno2.network.data.VerHistoryResult;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every public request method returns void straight after queuing or starting its call, so results
 * arrive later through the ResponseListener it was given, never as a return value.
 */
public class Parser {

	public static final String TAG = "Parser";

	/**
	 * Serves two roles in UploadFileToServer: the number of progress callbacks between
	 * notification refreshes, and the divisor that turns the multipart size into the kilobyte
	 * figure it logs, e.g. 204800 bytes logs as 200.
	 */
	private final int BYTE_SIZE = 1024;
	/**
	 * Set on each call to doRequestPostWithFile and read later by the upload task, so it stays
	 * null until the first upload has been started.
	 */
	private NotificationManager mNotificationManager;
	/**
	 * Replaced by each upload start; a running upload's progress goes through whichever builder
	 * the latest start created, so overlapping uploads share one builder while posting under their
	 * own notification ids.
	 */
	private NotificationCompat.Builder mBuilder;

	/**
	 * Base address that most endpoint methods join with a '/name.php' path; the talk methods use
	 * getTalkHttpAddress, and setMobileCallPin reads its own base from ParserInfo.
	 */
	private String getHttpAddress() {
		return ParserInfo.SERVER_URL_HTTP;
	}

	/**
	 * Base address for the talk_action, talk_chat, talk_chat_cos_law and talk_list calls.
	 */
	private String getTalkHttpAddress() {
		return ParserInfo.SERVER_TALK_URL_HTTP;
	}

	/**
	 * Sends params as the JSON body of a Volley POST and, on reply, creates a fresh instance of
	 * jsonData and lets its parse method read the reply. The listener gets that instance through
	 * onResponse, or a VolleyError through onErrorResponse when Volley reports a failure; the
	 * response path calls onResponse even when the instance could not be made or filled.
	 */
	private void doRequestPost(final ResponseListener responseListener, final Class<? extends IJsonData> jsonData, String url, final JSONObject params) {
		// Only spaces are escaped, e.g. 'a b.php?number=1 2' becomes 'a%20b.php?number=1%202';
		// other characters pass through unchanged, and this escaped form is also what gets logged
		// and queued.
		url = url.replace(" ", "%20");
		DMCLog.i(null, TAG, "doRequestPost >> " + url);
		// only the parameter names are logged, values may hold passwords
		DMCLog.i(null, TAG, "params >> " + (params == null ? null : params.names()));

		// The two listeners given here are this request's only way back to the caller: one for a
		// JSON reply, one for a VolleyError.
		JsonObjectRequest  jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, params,
			new com.android.volley.Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Stays null if jsonData cannot be instantiated, and that null is what the
					// finally block then reports.
					IJsonData result = null;
					try {
						// Reflection needs an accessible no-argument constructor on the result
						// class; otherwise InstantiationException or IllegalAccessException is
						// caught below and the listener receives null.
						result = jsonData.newInstance();
						// The parsed JSONObject is turned back into text because IJsonData.parse
						// reads from an android.util.JsonReader stream, not from a JSONObject; the
						// same text is also passed to the log.
						String responseStr = response.toString();
						DMCLog.i(null, TAG, responseStr);
						try {
							JsonReader jsonReader = new JsonReader(new StringReader(responseStr));
							// An IOException from parse is caught here, so the listener receives
							// the instance with whatever fields were filled before the failure.
							result.parse(jsonReader);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} catch (InstantiationException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} finally {
						// Placed in finally so the caller hears back once per reply whatever
						// happened above; a RuntimeException thrown by parse still propagates, but
						// only after this call has run.
						responseListener.onResponse(result);
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Network, timeout and HTTP-status failures reported by Volley are forwarded
					// as they are; no result object is built for them.
					responseListener.onErrorResponse(error);
				}
			}
		) {
			@Override
			public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
				// Any retry policy handed to this request, including the one the Volley Request
				// constructor installs, is swapped for a DefaultRetryPolicy built from the
				// library's default timeout, retry count and backoff multiplier, so a caller
				// cannot tune retries per request.
				return super.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				// Returns a new map holding only Accept, so no other custom headers go out with
				// these requests.
				headers.put("Accept", "text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
				return headers;
			}
			@Override
			public String getBodyContentType() {
				// Declares the body as UTF-8 JSON, which matches the JSONObject passed in as
				// params.
				return "application/json;charset=utf-8";
			}
		};

		// Queued on the application-wide request queue held by PlayStoreApplication, with the
		// escaped URL handed along as the second argument.
		PlayStoreApplication.getInstance().addToRequestQueue(jsObjRequest, url);
	}

	/**
	 * Prepares the upload notification, picks an id for it and starts an UploadFileToServer task;
	 * it returns at once and the task reports back through responseListener after the upload ends.
	 * is_home_file is unboxed when the task is built, so a null value throws NullPointerException
	 * here; it selects the part names used for the files.
	 */
	private void doRequestPostWithFile(final ResponseListener responseListener, Class<? extends IJsonData> jsonData, final String url, final List<NameValuePair> nameValuePairs, final ArrayList<String> filePath, Boolean is_home_file) {

		DMCLog.i(null, TAG, "doRequestPost >> " + url);

		// Written to the shared fields before the task starts, because the task's progress
		// callback and onPostExecute read them later, from other threads.
		mNotificationManager = (NotificationManager)PlayStoreApplication.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(PlayStoreApplication.getInstance().getApplicationContext());
		// The content text is set for every upload, while the ticker and title below are added
		// only when at least one file path is given.
		mBuilder.setContentText(PlayStoreApplication.getInstance().getApplicationContext().getResources().getString(R.string.uploading));
		mBuilder.setSmallIcon(R.mipmap.ic_launcher);
		// With a null or empty list no title is set, and uploadContentNotification never posts
		// this notification either, because its image flag is computed with the same test.
		if(filePath != null && !filePath.isEmpty()) {
			mBuilder.setTicker(PlayStoreApplication.getInstance().getApplicationContext().getResources().getString(R.string.uploading_image));
			mBuilder.setContentTitle(PlayStoreApplication.getInstance().getApplicationContext().getResources().getString(R.string.uploading_image));
		}

		// Notification id taken from the current time cut to its low 32 bits, so it may be
		// negative, and two uploads started in the same millisecond get the same id. The task runs
		// on the thread pool executor, so several uploads can run at the same time rather than one
		// after another.
		int uploadedId = (int) System.currentTimeMillis();
//		여기서 volley 사용안함
		new UploadFileToServer(responseListener, jsonData, uploadedId, url, nameValuePairs, filePath, is_home_file)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Moves the shared builder's bar to progress out of 100 and posts it under uploadedId. The
	 * builder is updated even when image is false, but nothing is shown then, which is how uploads
	 * without files stay silent.
	 */
	private void uploadContentNotification(int uploadedId, int progress, boolean image) {
		// Maximum 100 with indeterminate off, so progress is read as a percentage from 0 to 100.
		mBuilder.setProgress(100, progress, false);
		if(image)
			mNotificationManager.notify(uploadedId, mBuilder.build());
	}

	/**
	 * Flattens the pairs into one JSONObject, one string property per pair, and then empties the
	 * caller's list, so that list cannot be reused after the call.
	 */
	private JSONObject convertToJson(List<NameValuePair> nameValuePairs) {
		JSONObject jsonObj = new JSONObject();

		for (NameValuePair nameValuePair : nameValuePairs) {
			try {
				// JSONObject.put with a null value removes the key, so a pair with a null value
				// leaves no property; with a repeated name the later value replaces the earlier
				// one, e.g. a=1 then a=2 gives {"a":"2"}.
				jsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
			} catch (JSONException e) {
				// A null name makes put throw JSONException; that pair is then skipped and the
				// remaining pairs are still copied.
				e.printStackTrace();
			}
		}

		// Clearing comes after the loop, so every pair has been read first; code that inspects the
		// list afterwards finds it empty.
		nameValuePairs.clear();

		return jsonObj;
	}

	private JSONObject convertToJson(Map<String, ArrayList<List<NameValuePair>>> nameValuePairs) {
		JSONObject jsonObj = new JSONObject();

		Set set = nameValuePairs.entrySet();
		// Get an iterator
		Iterator i = set.iterator();
		while(i.hasNext()) {
			Map.Entry me = (Map.Entry)i.next();
			JSONArray jsonObjArray = new JSONArray();

			ArrayList<List<NameValuePair>> subNameValuePairs = (ArrayList<List<NameValuePair>>)me.getValue();
			for(List<NameValuePair> subNameValuePair : subNameValuePairs) {
				JSONObject subJsonObj = new JSONObject();
				for (NameValuePair nameValuePair : subNameValuePair) {
					try {
						subJsonObj.put(nameValuePair.getName(), nameValuePair.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				subNameValuePair.clear();
				jsonObjArray.put(subJsonObj);
			}

			try {
				jsonObj.put((String) me.getKey(), jsonObjArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonObj;
	}

	/*** 홈페이지 관련 ***/
	/** 구인 GuinSearchList : guin_search.php */
	public void getGuinSearch(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		// Five search filters go to guin_search.php, each null argument replaced by an empty
		// string, so the server always sees all five keys. numberStr is sent as guin_date here, as
		// in getGuinRecruit, whereas the prefer, premium, special, speed and recommend calls send
		// it as number; the reply is parsed as GuinSearchResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("guin_date", numberStr == null? "" : numberStr));

		String url = getHttpAddress() + "/guin_search.php";
		doRequestPost(responseListener, GuinSearchResult.class, url, convertToJson(nameValuePairs));
	}

	/** 지역목록 SearchAreaResult : search_area_result.php */
	public void getSearchArea(final ResponseListener responseListener) {
		// Takes no caller input; the body carries one fixed field and the reply is parsed as
		// SearchAreaResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("name", "123"));
		String url = getHttpAddress() + "/search_area_result.php";
		doRequestPost(responseListener, SearchAreaResult.class, url, convertToJson(nameValuePairs));
	}

	/** 금일구인 GuinDataResult : guin_today_list_view.php */
	public void getGuinToday(final String numberStr, final ResponseListener responseListener) {

		// numberStr is sent under a key of the same name, numberStr, with null mapped to an empty
		// string; the reply is parsed as GuinDataResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("numberStr", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_today_list_view.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

//	 guin_prefer : guin_prefer.php
	public void getGuinPrefer(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		// Uses the same five filters and key names as getGuinPremium, getGuinSpecial, getGuinSpeed
		// and getGuinRecommend; only the endpoint path differs, and all five parse their replies
		// into GuinDataResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("number", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_prefer.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 프리미엄 guin_premium.php */
	public void getGuinPremium(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		// Body identical to getGuinPrefer; only the guin_premium.php path differs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("number", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_premium.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 스페셜 guin_special.php */
	public void getGuinSpecial(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("number", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_special.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 스피드업 guin_speed.php */
	public void getGuinSpeed(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("number", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_speed.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 추천구인 guin_recommand.php */
	public void getGuinRecommend(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		// The path spells 'recommand' while the method name spells 'Recommend'; the path string is
		// what the request actually uses.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("number", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_recommand.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 구인 GuinDataResult : guin_recruit.php */
	public void getGuinRecruit(final String city, final String district, final String type, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		// Keys match getGuinSearch, including guin_date for numberStr, but the reply is parsed as
		// GuinDataResult rather than GuinSearchResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_type", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("guin_date", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guin_recruit.php";
		doRequestPost(responseListener, GuinDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 구직자 PersonResult : guzic_search.php */
	public void getPersonSearch(final String city, final String district, final String upType, final String downType, final String sex, final String minAge, final String maxAge, final String searchKey, final String numberStr, final ResponseListener responseListener) {

		// Nine filters for guzic_search.php: sex is sent under search_type and the age bounds
		// under search_age1 and search_age2, each null turned into an empty string. The reply
		// parses into PersonResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("search_city", city == null? "" : city));
		nameValuePairs.add(new BasicNameValuePair("search_borough", district == null? "" : district));
		nameValuePairs.add(new BasicNameValuePair("search_job_type", upType == null? "" : upType));
		nameValuePairs.add(new BasicNameValuePair("search_sub_job_type", downType == null? "" : downType));
		nameValuePairs.add(new BasicNameValuePair("search_type", (sex == null)? "" : sex));
		nameValuePairs.add(new BasicNameValuePair("search_age1", (minAge == null)? "" : minAge));
		nameValuePairs.add(new BasicNameValuePair("search_age2", (maxAge == null)? "" : maxAge));
		nameValuePairs.add(new BasicNameValuePair("search_words", searchKey == null? "" : searchKey));
		nameValuePairs.add(new BasicNameValuePair("number", numberStr == null? "" : numberStr));
		String url = getHttpAddress() + "/guzic_search.php";
		doRequestPost(responseListener, PersonResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Sends one field, zone, to host_list.php and parses the reply as HostBarDataResult.
	 */
	public void getHostList(final String zone, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// zone is not null-guarded; a null drops "zone" from the body.
		nameValuePairs.add(new BasicNameValuePair("zone", zone));
		String url = getHttpAddress() + "/host_list.php";
		doRequestPost(responseListener, HostBarDataResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Sends the record number and the caller-supplied IP, both null-guarded, to
	 * host_detail_base.php and parses a HostBarDetailResult.
	 */
	public void getHostDetail(final String number, final String userIp, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("number", (number == null)? "" : number));
		nameValuePairs.add(new BasicNameValuePair("user_ip", (userIp == null)? "" : userIp));
		String url = getHttpAddress() + "/host_detail_base.php";
		doRequestPost(responseListener, HostBarDetailResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Only the record number is sent, empty when null; the reply is parsed as GuinDetailResult.
	 */
	public void getGuinDetail(final String number, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("number", (number == null)? "" : number));
		String url = getHttpAddress() + "/guin_detail_base.php";
		doRequestPost(responseListener, GuinDetailResult.class, url, convertToJson(nameValuePairs));
	}

	/** 회원로그인 MemberLogInResult : member_login.php */
	public void setMemberLogIn(final String userId, final String userPassword, final String fromWhere, final String dvce_token, final String dvce_unique_id, final ResponseListener responseListener) {

		// All five arguments are null-guarded, so the body always carries all five keys, the
		// password and device token among them; the reply is parsed as MemberLogInResult, the
		// class setMemberLogOut uses too.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("user_password", userPassword == null? "" : userPassword));
		nameValuePairs.add(new BasicNameValuePair("from_where", fromWhere == null? "" : fromWhere));
		nameValuePairs.add(new BasicNameValuePair("dvce_token", dvce_token == null? "" : dvce_token));
		nameValuePairs.add(new BasicNameValuePair("dvce_unique_id", dvce_unique_id == null? "" : dvce_unique_id));

		String url = getHttpAddress() + "/member_login.php";
		doRequestPost(responseListener, MemberLogInResult.class, url, convertToJson(nameValuePairs));
	}

	/** 회원로그아웃 MemberLogInResult : member_logout.php */
	public void setMemberLogOut(final String userId, final String userPassword, final ResponseListener responseListener) {

		// user_password is always sent as an empty string; the userPassword argument does not
		// reach the body.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("user_password", ""));

		String url = getHttpAddress() + "/member_logout.php";
		doRequestPost(responseListener, MemberLogInResult.class, url, convertToJson(nameValuePairs));
	}


	/** 회원정보 MemberInfoResult : member_info.php */
	public void getMemberInfo(final String userId, final String userPassword, final ResponseListener responseListener) {

		// Sends user id and password to member_info.php and parses the reply as MemberInfoResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("user_password", userPassword == null? "" : userPassword));

		String url = getHttpAddress() + "/member_info.php";
		doRequestPost(responseListener, MemberInfoResult.class, url, convertToJson(nameValuePairs));
	}

	/** 회원정보수정 MemberModifyResult : member_modify.php */
	public void setMemberModify(final String userId, final String userOldPw, final String userNewPw, final String userNick, final String userJobType, final String userEmail, final String userSmsForwarding, final ResponseListener responseListener) {

		// Seven null-guarded fields, including both the old and the new password;
		// userSmsForwarding goes under sms_forwarding. The reply is parsed as MemberModifyResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("user_old_pw", userOldPw == null? "" : userOldPw));
		nameValuePairs.add(new BasicNameValuePair("user_new_pw", userNewPw == null? "" : userNewPw));
		nameValuePairs.add(new BasicNameValuePair("user_nick", userNick == null? "" : userNick));
		nameValuePairs.add(new BasicNameValuePair("user_job_type", userJobType == null? "" : userJobType));
		nameValuePairs.add(new BasicNameValuePair("user_email", userEmail == null? "" : userEmail));
		nameValuePairs.add(new BasicNameValuePair("sms_forwarding", userSmsForwarding == null? "" : userSmsForwarding));

		String url = getHttpAddress() + "/member_modify.php";
		doRequestPost(responseListener, MemberModifyResult.class, url, convertToJson(nameValuePairs));
	}

	/** 콜핀 전송 MobileCallPinResult : mobile_callpin.php */
	public void setMobileCallPin(final String mode, final String number, final String sender, final ResponseListener responseListener) {

		// Goes to a separate base, ParserInfo.SERVICE_URL_MOBILE_CALLPIN, under /inc/ instead of
		// getHttpAddress(); three null-guarded fields, with the reply parsed as
		// MobileCallPinResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mode", mode == null? "" : mode));
		nameValuePairs.add(new BasicNameValuePair("number", number == null? "" : number));
		nameValuePairs.add(new BasicNameValuePair("sender", sender == null? "" : sender));

		String url = ParserInfo.SERVICE_URL_MOBILE_CALLPIN + "/inc/mobile_callpin.php";
		doRequestPost(responseListener, MobileCallPinResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Paging request: moreLoad goes as the text 'true' or 'false' and bbsType as decimal text
	 * under mode, e.g. bbsType 3 becomes "3"; lastSeqNumber is the paging cursor and becomes empty
	 * when null.
	 */
	public void getBbsList(final boolean moreLoad, final int bbsType, final String lastSeqNumber, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("moreLoad", String.valueOf(moreLoad)));
		nameValuePairs.add(new BasicNameValuePair("mode", String.valueOf(bbsType)));
		nameValuePairs.add(new BasicNameValuePair("lastSeqNumber", lastSeqNumber == null? "" : lastSeqNumber));
		String url = getHttpAddress() + "/bbs_list_view.php";
		doRequestPost(responseListener, BbsDataResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Adds searchType as decimal text and searchKeyword, empty when null, to the getBbsList
	 * fields, and parses a BbsSearchResult instead of BbsDataResult.
	 */
	public void getBbsSearchList(final boolean moreLoad, final int bbsType, final String lastSeqNumber, final int searchType, final String searchKeyword, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("moreLoad", String.valueOf(moreLoad)));
		nameValuePairs.add(new BasicNameValuePair("mode", String.valueOf(bbsType)));
		nameValuePairs.add(new BasicNameValuePair("lastSeqNumber", lastSeqNumber == null? "" : lastSeqNumber));
		nameValuePairs.add(new BasicNameValuePair("searchType", String.valueOf(searchType)));
		nameValuePairs.add(new BasicNameValuePair("searchKeyword", searchKeyword == null? "" : searchKeyword));
		String url = getHttpAddress() + "/bbs_search.php";
		doRequestPost(responseListener, BbsSearchResult.class, url, convertToJson(nameValuePairs));
	}


	/**
	 * Sends the post's table, number and bbs_pass to bbs_list_check.php and reads the reply as
	 * BbsDataResult, the class getBbsList uses.
	 */
	public void getBbsListCheck(final String tbName, final String number, final String bbsPass, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tbName", tbName == null? "" : tbName));
		nameValuePairs.add(new BasicNameValuePair("number", number == null? "" : number));
		nameValuePairs.add(new BasicNameValuePair("bbs_pass", bbsPass == null? "" : bbsPass));
		String url = getHttpAddress() + "/bbs_list_check.php";
		doRequestPost(responseListener, BbsDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 커뮤니티 보기 BbsDetailResult : bbs_detail_base.php */
	public void getBbsDetail(final String tbName, final String number, final ResponseListener responseListener) {
		// Table name and post number, both null-guarded, select the post; the reply is parsed as
		// BbsDetailResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("tbName", tbName == null? "" : tbName));
		nameValuePairs.add(new BasicNameValuePair("number", number == null ? "" : number));
		String url = getHttpAddress() + "/bbs_detail_base.php";
		doRequestPost(responseListener, BbsDetailResult.class, url, convertToJson(nameValuePairs));
	}

	/** 글쓰기 :/bbs_detail_action_write.php */
	public void setBbsDetailWrite(final String call_type, final String bbsType, final String board_no, final String ref, final String userId, final String m_name, final String m_pwd, final String m_title, final String m_memo, final String viewLock, final String adChkFlag, final String p_date, final ArrayList<String> board_photo, final String m_ip, final String deviceKey, final String attachIdx, final Boolean eventFlag,
							   final ResponseListener responseListener) {
		// Unlike most calls here, the pairs are not turned into JSON; they go to
		// doRequestPostWithFile, which sends them as multipart text parts next to board_photo.
		// With is_home_file false the photos map by position to attach1 through attach5, so
		// board_photo may hold at most five entries.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mode", call_type == null ? "" : call_type));
		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("number", board_no == null? "" : board_no));
		nameValuePairs.add(new BasicNameValuePair("groups", ref == null? "" : ref));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("bbs_name", m_name == null? "" : m_name));
		nameValuePairs.add(new BasicNameValuePair("bbs_pass", m_pwd == null? "" : m_pwd));
		nameValuePairs.add(new BasicNameValuePair("bbs_title", m_title == null? "" : m_title));
		nameValuePairs.add(new BasicNameValuePair("bbs_review", m_memo == null? "" : m_memo));	// 내용
		nameValuePairs.add(new BasicNameValuePair("view_lock", viewLock == null? "" : viewLock));
		nameValuePairs.add(new BasicNameValuePair("ad_check_flag", adChkFlag == null? "" : adChkFlag));
		nameValuePairs.add(new BasicNameValuePair("bbs_date", p_date == null? "" : p_date));
		nameValuePairs.add(new BasicNameValuePair("write_ip", m_ip == null? "" : m_ip));
		nameValuePairs.add(new BasicNameValuePair("device_key", deviceKey == null? "" : deviceKey));		// 휴대폰고유번호
		nameValuePairs.add(new BasicNameValuePair("attach_idx", attachIdx == null? "" : attachIdx));
		// The only value taken from a Boolean. A null eventFlag throws NullPointerException here,
		// before anything is sent.
		nameValuePairs.add(new BasicNameValuePair("event_flag", eventFlag ? "true" : "false"));

		String url = getHttpAddress() + "/bbs_detail_action_write.php";
		// The list passed here is emptied by the upload task once its parts are built; board_photo
		// entries that are null, empty or start with http are not uploaded but still use up their
		// attach slot.
		doRequestPostWithFile(responseListener, BbsWriteResult.class, url, nameValuePairs, board_photo, false);
	}

	/** 글삭제 : bbs_detail_action.php */
	public void setBbsDetailDelete(final String call_type, final String bbsType, final String board_no, final String m_pwd,
								   final ResponseListener responseListener) {
		// Posts mode, table, number and password to bbs_detail_action.php, the endpoint
		// setBbsDetailVoteRecmnd also uses; the two calls differ in the fields they send and in
		// the mode value the caller passes.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mode", call_type == null? "" : call_type));
		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("number", board_no == null? "" : board_no));
		nameValuePairs.add(new BasicNameValuePair("bbs_pass", m_pwd == null? "" : m_pwd));


		String url = getHttpAddress() + "/bbs_detail_action.php";
		doRequestPost(responseListener, BbsDataResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Shares bbs_detail_action.php with setBbsDetailDelete but sends user_id and write_ip instead
	 * of a password.
	 */
	public void setBbsDetailVoteRecmnd(final String call_type, final String bbsType, final String board_no, final String userId, final String m_ip,
									   final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mode", call_type == null? "" : call_type));
		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("number", board_no == null? "" : board_no));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("write_ip", m_ip == null? "" : m_ip));


		String url = getHttpAddress() + "/bbs_detail_action.php";
		doRequestPost(responseListener, BbsDataResult.class, url, convertToJson(nameValuePairs));
	}

	
	/**
	 * rippleMode goes under the key isNotice as 'true' or 'false'; the reply is parsed as
	 * BbsRippleResult, like every ripple call below.
	 */
	public void getRippleDetail(final boolean rippleMode, final String bbsType, final String board_no, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("isNotice", String.valueOf(rippleMode)));
		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("number", board_no == null? "" : board_no));
		String url = getHttpAddress() + "/bbs_ripple_view.php";
		doRequestPost(responseListener, BbsRippleResult.class, url, convertToJson(nameValuePairs));
	}

	/** 댓글쓰기 bbs_ripple_write.php */
	public void getRippleWrite(final String bbsType, final String board_no, final String userId, final String password, final String m_memo, final String m_ip, final String m_deviceNumber,
							   final ResponseListener responseListener) {
		// The user goes as id, the password as password and the text as comment, unlike the
		// post-writing call; this is a plain JSON post, so no file can be attached.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("number", board_no == null ? "" : board_no));
		nameValuePairs.add(new BasicNameValuePair("id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("password", password == null? "" : password));
		nameValuePairs.add(new BasicNameValuePair("comment", m_memo == null? "" : m_memo));
		nameValuePairs.add(new BasicNameValuePair("user_ip", m_ip == null? "" : m_ip));
		nameValuePairs.add(new BasicNameValuePair("device_key", m_deviceNumber == null? "" : m_deviceNumber));

		String url = getHttpAddress() + "/bbs_ripple_write.php";
		doRequestPost(responseListener, BbsRippleResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Identifies the comment by ripple_number and its password by ripple_pass, whereas
	 * getRippleWrite sends number and password.
	 */
	public void setRippleModify(final String bbsType, final String rippleNumber, final String userId, final String ripplePassword,
								final String comment, final String userIp, final String m_deviceNumber, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("ripple_number", rippleNumber == null? "" : rippleNumber));
		nameValuePairs.add(new BasicNameValuePair("id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("ripple_pass", ripplePassword == null? "" : ripplePassword));
		nameValuePairs.add(new BasicNameValuePair("comment", comment == null? "" : comment));
		nameValuePairs.add(new BasicNameValuePair("user_ip", userIp == null? "" : userIp));
		nameValuePairs.add(new BasicNameValuePair("device_key", m_deviceNumber == null? "" : m_deviceNumber));


		String url = getHttpAddress() + "/bbs_ripple_modify.php";
		doRequestPost(responseListener, BbsRippleResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Only the comment number and its password are sent, with no table name.
	 */
	public void setRippleCheck(final String rippleNumber, final String ripplePassword, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("ripple_number", rippleNumber == null? "" : rippleNumber));
		nameValuePairs.add(new BasicNameValuePair("ripple_pass", ripplePassword == null? "" : ripplePassword));

		String url = getHttpAddress() + "/bbs_ripple_check.php";
		doRequestPost(responseListener, BbsRippleResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Sends both the post number and the ripple_number, with the user id and password under id and
	 * password.
	 */
	public void getRippleDelete(final String bbsType, final String board_no, final String rippleNumber, final String userId, final String pwd, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("tbName", bbsType == null? "" : bbsType));
		nameValuePairs.add(new BasicNameValuePair("number", board_no == null? "" : board_no));
		nameValuePairs.add(new BasicNameValuePair("ripple_number", rippleNumber == null? "" : rippleNumber));
		nameValuePairs.add(new BasicNameValuePair("id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("password", pwd == null? "" : pwd));

		String url = getHttpAddress() + "/bbs_ripple_delete.php";
		doRequestPost(responseListener, BbsRippleResult.class, url, convertToJson(nameValuePairs));
	}


	/**
	 * rippleIdx is sent under number, not ripple_number, together with user_id and dvce_unique_id.
	 */
	public void setRippleVote(final String rippleIdx, final String userId, final String dvceUniqueId, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("number", rippleIdx == null? "" : rippleIdx));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("dvce_unique_id", dvceUniqueId == null? "" : dvceUniqueId));

		String url = getHttpAddress() + "/bbs_ripple_vote.php";
		doRequestPost(responseListener, BbsRippleResult.class, url, convertToJson(nameValuePairs));
	}

	/**
	 * Extends the getBbsSearchList body with groups, filled from type; the int and boolean
	 * arguments are sent as decimal or true/false text.
	 */
	public void getBbsCsSearchList(final boolean moreLoad, final int bbsType, final String lastSeqNumber, final String type, final int searchType, final String searchKeyword, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("moreLoad", String.valueOf(moreLoad)));
		nameValuePairs.add(new BasicNameValuePair("mode", String.valueOf(bbsType)));
		nameValuePairs.add(new BasicNameValuePair("lastSeqNumber", lastSeqNumber == null ? "" : lastSeqNumber));
		nameValuePairs.add(new BasicNameValuePair("groups", type == null? "" : type));
		nameValuePairs.add(new BasicNameValuePair("searchType", String.valueOf(searchType)));
		nameValuePairs.add(new BasicNameValuePair("searchKeyword", searchKeyword == null? "" : searchKeyword));

		String url = getHttpAddress() + "/bbs_cs_search.php";
		doRequestPost(responseListener, BbsSearchResult.class, url, convertToJson(nameValuePairs));
	}

	/*** 그룹톡 ***/
	public void getNoteList(final boolean moreLoad, final int mode, final String lastSeqNumber, final String ownerId, final String message, final String  deviceUniqueId, final ResponseListener responseListener) {
		// ownerId goes under userId and deviceUniqueId under dvce_unique_id; moreLoad and mode
		// become text as in getBbsList. The reply is parsed as NoteDataResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("moreLoad", String.valueOf(moreLoad)));
		nameValuePairs.add(new BasicNameValuePair("mode", String.valueOf(mode)) );
		nameValuePairs.add(new BasicNameValuePair("lastSeqNumber", lastSeqNumber == null? "" : lastSeqNumber));
		nameValuePairs.add(new BasicNameValuePair("userId", ownerId == null? "" : ownerId));
		nameValuePairs.add(new BasicNameValuePair("message", message == null? "" : message));
		nameValuePairs.add(new BasicNameValuePair("dvce_unique_id", deviceUniqueId == null? "" : deviceUniqueId));

		String url = getHttpAddress() + "/member_msg.php";
		doRequestPost(responseListener, NoteDataResult.class, url, convertToJson(nameValuePairs));
	}

	/** 메시지 상태, 내용수정 normalResult : member_msg_update.php */
	public void getNoteUpdate(final int type, final String number, final String userId, final ResponseListener responseListener) {

		// type is sent as decimal text under mode, and the reply is parsed as NormalResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("mode", (String.valueOf(type))));
		// number has no null guard, so a null number leaves "number" out of the body instead of sending
		// "".
		nameValuePairs.add(new BasicNameValuePair("number", number));
		nameValuePairs.add(new BasicNameValuePair("userId", userId == null ? "" : userId));

		String url = getHttpAddress() + "/member_msg_update.php";
		doRequestPost(responseListener, NormalResult.class, url, convertToJson(nameValuePairs));
	}

	/** 업소 좋아요/싫어요 normalResult : guin_good_bad.php */
	public void setGuinGoodBad(final String favorType, final String userId, final String guinNumber, final String userIp, final ResponseListener responseListener) {

		// Four null-guarded fields; the reply is parsed as NormalResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("favor_type", favorType == null ? "" : favorType));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("guin_number", guinNumber == null? "" : guinNumber));
		nameValuePairs.add(new BasicNameValuePair("user_ip", userIp == null? "" : userIp));

		String url = getHttpAddress() + "/guin_good_bad.php";
		doRequestPost(responseListener, NormalResult.class, url, convertToJson(nameValuePairs));
	}

	public void setGuinGoodBadChoice(final String favorType, final String userId, final String guinNumber, final String userIp, final String userChoice,
									 final String deviceKey, final ResponseListener responseListener) {

		// Adds user_choice and device_key to the setGuinGoodBad fields and posts to
		// guin_good_bad_choose.php.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("favor_type", favorType == null ? "" : favorType));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));
		nameValuePairs.add(new BasicNameValuePair("guin_number", guinNumber == null? "" : guinNumber));
		nameValuePairs.add(new BasicNameValuePair("user_ip", userIp == null? "" : userIp));
		nameValuePairs.add(new BasicNameValuePair("user_choice", userChoice == null? "" : userChoice));
		nameValuePairs.add(new BasicNameValuePair("device_key", deviceKey == null? "" : deviceKey));

		String url = getHttpAddress() + "/guin_good_bad_choose.php";
		doRequestPost(responseListener, NormalResult.class, url, convertToJson(nameValuePairs));
	}

	/** 업소 좋아요 / 싫어요 선택 정보 guin_good_bad_result.php */
	public void getGuinGoodBadResult(final String guinNumber, final ResponseListener responseListener) {

		// Only guin_number is sent; the reply is parsed as GuinGoodBadResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("guin_number", guinNumber == null? "" : guinNumber));

		String url = getHttpAddress() + "/guin_good_bad_result.php";
		doRequestPost(responseListener, GuinGoodBadResult.class, url, convertToJson(nameValuePairs));
	}

	/** 강제 업데이트 CheckVersionResult : check_version.php */
	public void getCheckVersion(final String packageName, final String versionCode, final String phoneNumber, final String deviceUniqueId, final ResponseListener responseListener) {

		// versionCode arrives as a String and is sent as given, together with the package name,
		// phone number and device id; the reply is parsed as CheckVersionResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("packageName", packageName == null? "" : packageName));
		nameValuePairs.add(new BasicNameValuePair("versionCode", versionCode == null? "" : versionCode));
		nameValuePairs.add(new BasicNameValuePair("dvce_phone_num", phoneNumber == null? "" : phoneNumber));
		nameValuePairs.add(new BasicNameValuePair("dvce_unique_id", deviceUniqueId == null? "" : deviceUniqueId));

		String url = getHttpAddress() + "/check_version.php";
		doRequestPost(responseListener, CheckVersionResult.class, url, convertToJson(nameValuePairs));
	}

	/** 버전히스토리 VerHistoryResult : app_notice_list.php */
	public void getNoticeList(final String userId, final ResponseListener responseListener) {

		// Sends only user_id and parses the reply as VerHistoryResult, the class getCheckNotices
		// also uses.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId));

		String url = getHttpAddress() + "/app_notice_list.php";
		doRequestPost(responseListener, VerHistoryResult.class, url, convertToJson(nameValuePairs));
	}

	/** 공지사항 확인 업데이트. NormalResult  : app_notice_count_update.php */
	public void getNoticeUpdate(final String number, final ResponseListener responseListener) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("number", number));

		// number is sent twice, in the query string and in the JSON body. The query value is
		// appended as is, and only its spaces get escaped later. A null number puts the text "null"
		// in the URL while the body drops the key.
		String url = getHttpAddress() + "/app_notice_count_update.php" + "?number=" + number;
		doRequestPost(responseListener, NormalResult.class, url, convertToJson(nameValuePairs));
	}

	/** 푸시 디바이스 등록. NormalResult  : device_set_info.php */
	public void registerDevice(final String userId, final String m_telnum, final String m_model, final String m_osVer, final String localVer, final String device_ip, final String mac_address, final String sDeviceUniqueId, final String deviceToken, final ResponseListener responseListener) {

		// Ten fields with dvce_type fixed to AOS; every caller argument is null-guarded, so all
		// ten keys are always present. The reply is parsed as NormalResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", userId == null? "" : userId ));
		nameValuePairs.add(new BasicNameValuePair("dvce_phone_num", m_telnum == null? "" : m_telnum));
		nameValuePairs.add(new BasicNameValuePair("dvce_type", "AOS"));
		nameValuePairs.add(new BasicNameValuePair("dvce_model", m_model == null? "" : m_model));
		nameValuePairs.add(new BasicNameValuePair("dvce_os_ver", m_osVer == null? "" : m_osVer));
		nameValuePairs.add(new BasicNameValuePair("dvce_install_ver", localVer == null? "" : localVer));
		nameValuePairs.add(new BasicNameValuePair("dvce_ip_addr", device_ip == null? "" : device_ip));
		nameValuePairs.add(new BasicNameValuePair("dvce_mac_addr", mac_address == null? "" : mac_address));
		nameValuePairs.add(new BasicNameValuePair("dvce_unique_id", sDeviceUniqueId == null? "" : sDeviceUniqueId));
		nameValuePairs.add(new BasicNameValuePair("dvce_token", deviceToken == null? "" : deviceToken));

		String url = getHttpAddress() + "/device_set_info.php";
		doRequestPost(responseListener, NormalResult.class, url, convertToJson(nameValuePairs));
	}

	/** 통합확인. VerHistoryResult  : check_notices.php */
	public void getCheckNotices(final String from, final int type, final ResponseListener responseListener) {

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// from is not null-guarded; a null drops "from" from the body.
		nameValuePairs.add(new BasicNameValuePair("from", from));
		// type is sent as decimal text under user_type; the reply is parsed as VerHistoryResult.
		nameValuePairs.add(new BasicNameValuePair("user_type", String.valueOf(type)));

		String url = getHttpAddress() + "/check_notices.php";
		doRequestPost(responseListener, VerHistoryResult.class, url, convertToJson(nameValuePairs));
	}

	/** 1:1 관련 */
	/**count 업데이트 관련 update_push_item.php */
	public void updatePushItem(final String ti_id, final String tm_id, final String user_id, final ResponseListener responseListener) {
		// None of the three arguments is null-guarded; any null one is left out of the body,
		// because convertToJson's put drops null-valued keys.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("ti_id", ti_id));
		nameValuePairs.add(new BasicNameValuePair("tm_id", tm_id));
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id));

		String url = getHttpAddress() + "/update_push_item.php";
		doRequestPost(responseListener, NormalResult.class, url, convertToJson(nameValuePairs));
	}
	
	/*** 탤랑톡 ***/
	
	/** 삭제, 디비삭제 talk_action.php */
	public void setTalkAction(final String user_id, final ArrayList<TalkListData> talkList, final String type, final String value, final ResponseListener responseListener) {
		// Builds the body as a JSONObject directly instead of through convertToJson, since
		// name-value pairs carry only strings and talk_id here is a JSON array.
		JSONObject obj = new JSONObject();
		try {
			obj.put("user_id", user_id == null? "" : user_id);
			obj.put("type", type == null? "" : type);
			obj.put("value", value == null? "" : value);

			JSONArray jsonObjArray = new JSONArray();
			// Each TalkListData adds its getTalkId value in list order; an empty list sends an
			// empty array, and a null list throws NullPointerException before any request is made.
			for(TalkListData talkListData : talkList) {
				jsonObjArray.put(talkListData.getTalkId());
			}

			obj.put("talk_id", jsonObjArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The query string ends in 'post_type=' with an empty value, whereas setTalkActionUpload
		// calls the same script with 'post_type=http'.
		String url = getTalkHttpAddress() + "/talk_action.php?post_type=";
		doRequestPost(responseListener, TalkActionResult.class, url, obj);
	}

	/** 파일 업로드 talk_action.php */
	public void setTalkActionUpload(final String user_id, final String ti_id, final String type, final ArrayList<String> board_photo, final ResponseListener responseListener) {
		// The three text fields go as multipart parts and board_photo as file parts. With
		// is_home_file true there is one part name, 'file', for index 0, so board_photo may hold
		// at most one path.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", user_id == null? "" : user_id));
		nameValuePairs.add(new BasicNameValuePair("talk_id", ti_id == null? "" : ti_id));
		nameValuePairs.add(new BasicNameValuePair("type", type == null? "" : type));

		Log.d("앨범테스트","넘어갔다 userId" + user_id + "넘어갔다 talkId" + ti_id + "넘어갔다 type" + type + "넘어갔다 board_photo" + board_photo);
		String url = getTalkHttpAddress() + "/talk_action.php?post_type=http";
		Log.d("앨범테스트","넘어갔다 2" + url);

		doRequestPostWithFile(responseListener, TalkActionResult.class, url, nameValuePairs, board_photo, true);
		// Runs right after the task has been started on another thread, so the logged pairs may
		// already have been cleared by it.
		Log.d("앨범테스트","넘어갔다 3 listener" + responseListener + "넘어갔다 3 url" + url + "넘어갔다 3 nameValuePairs" + nameValuePairs + "넘어갔다 3 board_photo" + board_photo);
	}

	/** 전체, 심야, 라운지, 커스텀 talk_chat.php */
	public void setTalkChat(final String user_id, final String talk_id, final String guin_seq, final String nick_name, final String message,
							final String message_type, final String min_id, final String max_id, final String limit, final ResponseListener responseListener) {
		// Nine null-guarded fields; min_id, max_id and limit are passed as strings and sent as
		// given. setTalkChatCosLaw sends the same body and differs only in its endpoint.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", user_id == null? "" : user_id));
		nameValuePairs.add(new BasicNameValuePair("talk_id", talk_id == null? "" : talk_id));
		nameValuePairs.add(new BasicNameValuePair("guin_seq", guin_seq == null? "" : guin_seq));
		nameValuePairs.add(new BasicNameValuePair("nick_name", nick_name == null? "" : nick_name));
		nameValuePairs.add(new BasicNameValuePair("message", message == null? "" : message));
		nameValuePairs.add(new BasicNameValuePair("message_type", message_type == null? "" : message_type));
		nameValuePairs.add(new BasicNameValuePair("min_id", min_id == null? "" : min_id));
		nameValuePairs.add(new BasicNameValuePair("max_id", max_id == null? "" : max_id));
		nameValuePairs.add(new BasicNameValuePair("limit", limit == null? "" : limit));

		String url = getTalkHttpAddress() + "/talk_chat.php";
		doRequestPost(responseListener, TalkChatResult.class, url, convertToJson(nameValuePairs));
	}

	/** 전체, 심야, 라운지, 커스텀 talk_chat_cos_law.php */
	public void setTalkChatCosLaw(final String user_id, final String talk_id, final String guin_seq, final String nick_name, final String message,
								  final String message_type, final String min_id, final String max_id, final String limit, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("user_id", user_id == null? "" : user_id));
		nameValuePairs.add(new BasicNameValuePair("talk_id", talk_id == null? "" : talk_id));
		nameValuePairs.add(new BasicNameValuePair("guin_seq", guin_seq == null? "" : guin_seq));
		nameValuePairs.add(new BasicNameValuePair("nick_name", nick_name == null? "" : nick_name));
		nameValuePairs.add(new BasicNameValuePair("message", message == null? "" : message));
		nameValuePairs.add(new BasicNameValuePair("message_type", message_type == null? "" : message_type));
		nameValuePairs.add(new BasicNameValuePair("min_id", min_id == null? "" : min_id));
		nameValuePairs.add(new BasicNameValuePair("max_id", max_id == null? "" : max_id));
		nameValuePairs.add(new BasicNameValuePair("limit", limit == null? "" : limit));

		String url = getTalkHttpAddress() + "/talk_chat_cos_law.php";
		doRequestPost(responseListener, TalkChatResult.class, url, convertToJson(nameValuePairs));
	}
	/** 전체, 심야, 라운지, 커스텀 리스트 talk_list.php */
	public void getTalkList(final String call_type, final String user_id, final String page, final String limit, final ResponseListener responseListener) {
		// page is sent under offset, not page; the reply is parsed as TalkListResult.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("type", call_type == null? "" : call_type));
		nameValuePairs.add(new BasicNameValuePair("user_id", user_id == null? "" : user_id));
		nameValuePairs.add(new BasicNameValuePair("offset", page == null? "" : page));
		nameValuePairs.add(new BasicNameValuePair("limit", limit == null? "" : limit));

		String url = getTalkHttpAddress() + "/talk_list.php";
		doRequestPost(responseListener, TalkListResult.class, url, convertToJson(nameValuePairs));
	}

	
	/**
	 * Logs the URL through android.util.Log with a null tag and parses the reply as
	 * BbsSearchResult.
	 */
	public void getNewCheck(final String type, final ResponseListener responseListener) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", type == null? "" : type));
		String url = getHttpAddress() + "/test_new_check.php";
		Log.d(null, "url -> " + url);
		doRequestPost(responseListener, BbsSearchResult.class, url, convertToJson(nameValuePairs));
	}


	/**
	 * Runs one multipart POST off the main thread and hands the parsed result back on the main
	 * thread through onPostExecute. An AsyncTask runs only once, so result and the counters start
	 * fresh for every upload.
	 */
	private class UploadFileToServer extends AsyncTask<String, Integer, Integer> {
		/**
		 * Zero until uploadFile measures the finished entity; it has to be set before the request
		 * is executed, because the progress callback divides by it.
		 */
		private long totalSize = 0;
		/**
		 * Counts progress callbacks since the last notification refresh.
		 */
		private int tempSize;
		private String url;
		private List<NameValuePair> nameValuePairs;
		private ArrayList<String> filePath;
		/**
		 * Part names for file entries, indexed by each path's position in filePath.
		 */
		private ArrayList<String> itemList;
		private ResponseListener responseListener;
		private Class<? extends IJsonData> jsonData;
		/**
		 * Filled in the background and read in onPostExecute; stays null when sending or reading
		 * the reply throws before parsing starts.
		 */
		private IJsonData result;
		/**
		 * Id of this upload's notification, used for every update and for the final cancel.
		 */
		private int uploadedId;

        UploadFileToServer(ResponseListener responseListener, Class<? extends IJsonData> jsonData, int uploadedId, String url, List<NameValuePair> nameValuePairs, ArrayList<String> filePath, boolean is_home_file) {
    		itemList = new ArrayList<String>();
    		this.uploadedId = uploadedId;
			this.url = url;
			this.nameValuePairs = nameValuePairs;
			this.filePath = filePath;
			this.responseListener = responseListener;
			this.jsonData = jsonData;

			// is_home_file true gives one name, 'file'; false gives attach1 to attach5. A path at
			// index i takes itemList.get(i), so an uploadable path at an index past this list
			// throws IndexOutOfBoundsException.
			if(is_home_file){
				itemList.add("file");
			}else{
				itemList.add("attach1");
				itemList.add("attach2");
				itemList.add("attach3");
				itemList.add("attach4");
				itemList.add("attach5");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Integer doInBackground(String... strings) {
            return uploadFile();
		}

		@SuppressWarnings("deprecation")
        private Integer uploadFile() {
			// A new client for each upload, shut down after the response has been read.
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(url);

			// The entity reports written bytes to this listener while execute streams the body.
			MultipartEntity multipartEntity = new AndroidMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, new AndroidMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long transfered) {
					// E.g. 51200 of 204800 bytes gives 25; totalSize was set before execute, so it
					// holds the full size here.
					int percentage = (int)(((float) transfered / totalSize) * 100);

					tempSize++;
					// Refreshes after more than BYTE_SIZE callbacks or once the final byte count
					// is reached, whichever comes first, so the notification is not rebuilt on
					// every chunk; the reset starts a new count.
					if((tempSize > BYTE_SIZE || transfered >= totalSize)) {
						uploadContentNotification(uploadedId, percentage, ((filePath != null) && (filePath.size() > 0)));
						tempSize = 0;
					}
				}
			});
			// Shows an empty bar before any bytes go out; like later updates it is posted only
			// when at least one file path was given.
			uploadContentNotification(uploadedId, 0, ((filePath != null) && (filePath.size() > 0)));
			// Text fields become UTF-8 string parts in list order, and the list is then emptied,
			// so the caller's list is empty afterwards.
			if(nameValuePairs != null) {
				for(int i = 0; i < nameValuePairs.size(); i++) {
					try {
						multipartEntity.addPart(nameValuePairs.get(i).getName(), new StringBody(nameValuePairs.get(i).getValue(), Charset.forName("UTF-8")));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				nameValuePairs.clear();
			}
			if(filePath != null) {
				for(int i = 0; i < filePath.size(); i++) {
					if(filePath.get(i) != null && !filePath.get(i).equalsIgnoreCase("") && !filePath.get(i).startsWith("http")) {
						File sourceFile = new File(filePath.get(i).replace("file://", ""));
						FileBody fileBody = new FileBody(sourceFile, "image/jpeg");
						multipartEntity.addPart(itemList.get(i), fileBody);
					}
				}
			}
			// Measured after all parts are added and before execute, so the progress callback can
			// compute percentages from it.
			totalSize = multipartEntity.getContentLength();
			DMCLog.d(null, "totalSize kb:", Long.toString(totalSize / BYTE_SIZE));
			httpPost.setEntity(multipartEntity);

			try {
				// Blocks this worker thread until the whole response body is read, whatever the
				// HTTP status; a body that is not JSON ends up in the JSONException branch below.
				String responseStr = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
				DMCLog.d("Response:", responseStr);
				// Wrapping in brackets and taking element 0 yields the first JSON object of the
				// body, e.g. '{"r":1}' becomes '[{"r":1}]' and element 0 is that object; an empty
				// body gives '[]' and getJSONObject(0) throws JSONException.
				responseStr = "[" + responseStr + "]";
				JSONObject response = new JSONArray(responseStr).getJSONObject(0);
				result = null;
					// Same reflective creation and JsonReader parsing as doRequestPost; an
					// exception here skips the rest of the block and leaves result empty of parsed
					// data or only partly filled.
					result = jsonData.newInstance();
					String responseStr2 = response.toString();
						DMCLog.i(null, TAG, responseStr2);
					JsonReader jsonReader = new JsonReader(new StringReader(responseStr2));
					result.parse(jsonReader);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			// Reached after success and after each caught failure above, so the client's
			// connections are released either way.
			httpClient.getConnectionManager().shutdown();

			// The return value carries no status; success or failure shows only in result.
			return 0;
		}

		@Override
		protected void onPostExecute(Integer unused) {
			DMCLog.e(TAG, "Response from server: " + unused);
			// Removes the progress notification by the same id, even when it was never posted.
			mNotificationManager.cancel(uploadedId);
			// Called on the main thread once per upload; it receives null when sending or parsing
			// failed, since this path never calls onErrorResponse.
			responseListener.onResponse(result);
			super.onPostExecute(unused);

		}

	}
}
