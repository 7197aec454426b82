/*
 * Builds a form for sending a note to the admin and, for logged-in users, a header with received,
 * unread and sent note counts. onCreateView calls initControl, which stacks the receiver and
 * comment rows into llContent, and for guests a contact row as well; it then fetches the counts
 * through loadNoteList when logged in. Text watchers copy typed text into mComment and
 * mPhoneNumber, and the register button checks those fields before setNoteWrite posts the note.
 * Loading and sending both go through Parser.getNoteList, told apart by the note type ordinal, and
 * share one lazily created progress dialog.
 */
package com.welrelio.apps.playstoreno2.drawer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.welrelio.apps.playstoreno2.Constant;
import com.welrelio.apps.playstoreno2.R;
import com.welrelio.apps.playstoreno2.common.DMCLog;
import com.welrelio.apps.playstoreno2.common.ProgressSingleDialog;
import com.welrelio.apps.playstoreno2.common.SettingInfo;
import com.welrelio.apps.playstoreno2.common.UserInfo;
import com.welrelio.apps.playstoreno2.common.Utils;
import com.welrelio.apps.playstoreno2.network.data.NoteDataResult;
import com.welrelio.apps.playstoreno2.network.parser.IJsonData;
import com.welrelio.apps.playstoreno2.network.parser.Parser;
import com.welrelio.apps.playstoreno2.network.parser.ResponseListener;

public class NoteSendFragment extends Fragment {

	private static final String TAG = "NoteSendFragment";
	private Context mContext;
	private ProgressSingleDialog progress;
	private LinearLayout llContent,llHeaderView,llResisterBtn;
	private String mComment = "";
	private String  mPhoneNumber = "";
	private Parser mParser;
	/**
	 * mTotalCount is shown in the received-count label; all three counts stay 0 until a count load
	 * succeeds.
	 */
	int mTotalCount = 0;
	int mUnreadCount = 0;
	int mSentCount = 0;
	TextView tvReceivedCount,tvSentCount,tvUnreadCount;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DMCLog.i(null, TAG);
		// mContext is set here, before onCreateView runs; onCreateView skips all setup if it is
		// still null.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so no layout params are taken from the container.
		final View rootView = inflater.inflate(R.layout.fragment_send_note,
				null);
		// When the fragment is not attached or has no context, the bare layout is returned with no
		// rows, listeners or request.
		if (isAdded() && mContext != null) {
			mParser = new Parser();
			initControl(rootView);

			// Guests never request counts, and initControl hides their count area.
			if(SettingInfo.getLogin(mContext)) {
				loadNoteList(true,false);
			}
		}

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initControl(View rootView) {
		llHeaderView = (LinearLayout)rootView.findViewById(R.id.ll_note_header);
		// 로그인하지 않았을때
		if(!SettingInfo.getLogin(mContext)) {
			LinearLayout llHeaderCount = (LinearLayout)rootView.findViewById(R.id.ll_note_header_count);
			llHeaderCount.setVisibility(View.GONE);
		} else {
			TextView tvHeaderName = (TextView) rootView.findViewById(R.id.tv_header_name);
			tvHeaderName.setText(UserInfo.getUserName(mContext));
		}
		tvReceivedCount = (TextView) rootView.findViewById(R.id.tv_received_count);
		tvUnreadCount = (TextView) rootView.findViewById(R.id.tv_unread_count);
		tvSentCount = (TextView) rootView.findViewById(R.id.tv_sent_count);

		TextView tvSubTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
		tvSubTitle.setText(getString(R.string.send_note));

		llContent = (LinearLayout) rootView.findViewById(R.id.ll_content);

		// Call order sets row order: the receiver row is added above the comment row, and the
		// guest contact row goes last, after the button listener is set.
		initReceiver();
		initComment();
		llResisterBtn = (LinearLayout)rootView.findViewById(R.id.ll_register_btn);
		llResisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is written back, so whitespace-only input counts as empty: "  "
				// becomes "" and the hint toast is shown.
				mComment = mComment.trim();
				if(TextUtils.isEmpty(mComment)) {
					Toast.makeText(mContext, getString(R.string.bbs_comment_hint), Toast.LENGTH_SHORT).show();
				} else {
					// The contact number is required only for guests, because logged-in sends
					// carry the user id instead.
					if(!SettingInfo.getLogin(mContext)){
						mPhoneNumber = mPhoneNumber.trim();
						if(TextUtils.isEmpty(mPhoneNumber)) {
							Toast.makeText(mContext, getString(R.string.bbs_contact_hint), Toast.LENGTH_SHORT).show();
							return;
						}
					}

					setNoteWrite();
				}
			}
		});

		// 로그인하지 않았을때
		if(!SettingInfo.getLogin(mContext)) {
			initPhoneNumber();
		} else {
			// Logged-in users start with the form and button hidden, and only loadNoteList's
			// success callback shows them. A failed count load therefore leaves no send form.
			llContent.setVisibility(View.GONE);
			llResisterBtn.setVisibility(View.GONE);
		}
	}

	private void initReceiver(){
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each row inflates the same row layout and makes visible only the field it needs, either
		// et_word or et_comment.
		View layoutView = layoutInflater.inflate(R.layout.layout_row_note_view, null);

		TextView tvTitle = (TextView) layoutView.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.receiver));

		EditText etWord = (EditText) layoutView.findViewById(R.id.et_word);
		etWord.setVisibility(View.VISIBLE);
		etWord.setText(getString(R.string.admin));
		// The receiver is a fixed, disabled field whose text is never read back.
		etWord.setEnabled(false);

		llContent.addView(layoutView);
	}

	private void initComment(){
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = layoutInflater.inflate(R.layout.layout_row_note_view, null);

		TextView tvTitle = (TextView) layoutView.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.bbs_comment));
		tvTitle.setVisibility(View.GONE);
		EditText etComment = (EditText) layoutView.findViewById(R.id.et_comment);
		etComment.setVisibility(View.VISIBLE);
		etComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// mComment mirrors every edit, so the click handler reads the latest text without
				// touching the view.
				mComment = charSequence.toString();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		etComment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(v.getId() == R.id.et_comment){
					// While a finger is on the comment box, the parent is told not to intercept
					// moves, so the text can scroll inside an outer scroll container. The parent
					// is released again on ACTION_UP, and returning false lets the EditText still
					// handle the touch itself.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					int action = event.getAction();
					switch (action & MotionEvent.ACTION_MASK){
						case MotionEvent.ACTION_UP:
							v.getParent().requestDisallowInterceptTouchEvent(false);
							break;
					}
				}
				return false;
			}
		});

		llContent.addView(layoutView);
	}

	private void initPhoneNumber(){
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layoutView = layoutInflater.inflate(R.layout.layout_row_note_view, null);

		TextView tvTitle = (TextView) layoutView.findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.contact));

		EditText etWord = (EditText) layoutView.findViewById(R.id.et_word);
		// The length cap comes from an integer resource and applies to typed text and to the
		// setText below.
		etWord.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_length_phone_number))});
		etWord.setVisibility(View.VISIBLE);

		// 휴대폰번호 가져오기
		String phoneNumber = null; // 전화번호를 저장
		TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// If getLine1Number returns null, the replace call throws, the catch below handles it,
			// phoneNumber stays null, and the field is left empty. Exceptions thrown by the
			// telephony call itself are caught the same way.
			phoneNumber = telephony.getLine1Number(); // 전화번호 가져옴
			phoneNumber = phoneNumber.replace("+82", "0"); // 국가번호 +82를 0으로 바꾼다.
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!TextUtils.isEmpty(phoneNumber)) {
			etWord.setText(phoneNumber);
			// The prefilled number has to be copied by hand, because the watcher that updates
			// mPhoneNumber is added only after this setText.
			mPhoneNumber = phoneNumber;
		}

		TextView tvPhoneNumberHint = (TextView) layoutView.findViewById(R.id.tv_number_hint);
		tvPhoneNumberHint.setVisibility(View.VISIBLE);
		etWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				mPhoneNumber = charSequence.toString();
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		llContent.addView(layoutView);
	}

	// 정보 가져오기.
	private void loadNoteList(Boolean showSpinner,boolean loadMore){

		if(showSpinner) {
			// The spinner is optional so that a load can run without covering the screen.
			showLoadingProgress();
		}

		// Guests pass an empty user id, leaving the device id as the identifying value sent with
		// the request.
		String userId = "";
		if(SettingInfo.getLogin(mContext)){
			userId = UserInfo.getUserId(mContext);
		}

		String deviceId = Utils.getUniqueID(mContext);
		mParser.getNoteList(loadMore, Constant.noteType.SENT.ordinal(), "",userId,"",deviceId,
				new ResponseListener() {
					@Override
					public void onResponse(IJsonData response) {
						// The dialog is dismissed before the attachment check, so it closes even
						// when the fragment has since left its activity.
						hideLoadingProgress();
						// getString and the view updates below need a fragment that is still
						// attached.
						if(NoteSendFragment.this.getActivity() != null && NoteSendFragment.this.isAdded()) {
							if (response instanceof NoteDataResult) {
								NoteDataResult jNoteDataResult = (NoteDataResult) response;
								if (jNoteDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {

									// 개수 설정
									mTotalCount = jNoteDataResult.getTotalCount();
									mUnreadCount = jNoteDataResult.getUnreadCount();
									mSentCount = jNoteDataResult.getSentCount();

									// All three labels use the same format resource, each with its
									// own count.
									tvReceivedCount.setText(getString(R.string.header_note_count, mTotalCount));
									tvUnreadCount.setText(getString(R.string.header_note_count, mUnreadCount));
									tvSentCount.setText(getString(R.string.header_note_count, mSentCount));

									// Header, form and button are made visible only on a
									// successful result code.
									llHeaderView.setVisibility(View.VISIBLE);
									llContent.setVisibility(View.VISIBLE);
									llResisterBtn.setVisibility(View.VISIBLE);
								} else {
									Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
								}

							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingProgress();
						if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void setNoteWrite() {
		showLoadingProgress();
		String sendId = "";
		String message = mComment;
		if(SettingInfo.getLogin(mContext)) {
			sendId = UserInfo.getUserId(mContext);
		}else{
			// With no sender id, the contact number travels inside the message body, added to
			// this send only, so a retry does not add it again.
			message += "\n연락처:"+mPhoneNumber;
		}
		String deviceId = Utils.getUniqueID(mContext);
		// Sending reuses the list call with the SEND type ordinal and the message text. loadMore
		// is always false here.
		mParser.getNoteList(false, Constant.noteType.SEND.ordinal(), "",sendId,message,deviceId,
				new ResponseListener() {
					@Override
					public void onResponse(IJsonData response) {
						hideLoadingProgress();
						if(NoteSendFragment.this.getActivity() != null && NoteSendFragment.this.isAdded()) {
							if (response instanceof NoteDataResult) {
								NoteDataResult jNoteDataResult = (NoteDataResult) response;
								if (jNoteDataResult.getResultCode() == Constant.SERVER_RESPONSE_OK) {

									Toast.makeText(mContext, getString(R.string.note_write_success), Toast.LENGTH_SHORT).show();

									Intent intent = new Intent(Constant.ACTION_NOTE_SEND);
									// Other receivers are told that a note was sent; this fragment
									// does not reload its own counts afterwards.
									mContext.sendBroadcast(intent);

								} else {
									Toast.makeText(mContext, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
								}

							}
						}
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoadingProgress();
						if (isAdded()) Toast.makeText(mContext, getString(R.string.process_error), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A single dialog instance is reused across every load and send.
	 */
	private void showLoadingProgress() {
		if (progress != null) {
			try {
				progress.show();
			} catch (Exception e) {
			}

		} else {
			// Created on the first call; its cancel callback dismisses it through the same field.
			progress = ProgressSingleDialog.dialogShow(getActivity(),
					getString(R.string.loading),
					new ProgressSingleDialog.OnCancelInterface() {
						@Override
						public void onCancel() {
							progress.dismiss();
						}
					});
		}
	}

	private void hideLoadingProgress() {
		// The isShowing check makes extra hide calls harmless, for example when a response arrives
		// after the dialog was cancelled.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
	}
}
