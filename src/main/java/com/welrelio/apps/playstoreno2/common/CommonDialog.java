/*
 * Builds three kinds of dialogs from layout resources: an edit dialog with a message and a text
 * field, a menu of up to four buttons, and a time picker whose choice is returned as a date-time
 * string. All state is static, so only the most recently shown Dialog and AlertDialog are tracked.
 * Each show call replaces the listener that the shared internal click and text callbacks forward
 * to, and the dismiss and cancel methods act on whatever the static fields hold. Every show method
 * casts its Context to Activity, so it must be given an Activity.
 */
package com.welrelio.apps.playstoreno2.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;

import com.welrelio.apps.playstoreno2.R;

import java.util.ArrayList;
import java.util.Calendar;

public class CommonDialog {
	private static Dialog dialog = null;
	private static AlertDialog alertDialog = null;
	private static Button btPositive = null;
	private static Button btNegative = null;

	private static TimePicker mTimePicker;
	private static Calendar mCalendar;

	private static OnTextChangedListener onTextItemChangedListener;
	private static OnSetTimeClickListener onSetTimeItemClickListener = null;
	private static OnSetCommonBtnClickListener onSetCommonBtnItemClickListener = null;

	public static interface OnTextChangedListener {
		public abstract void onTextChanged(CharSequence chars, int start,
				int before, int count);
	}

	public static interface OnSetTimeClickListener {
		public abstract void onClick(View view, String date);
	}

	public static interface OnSetCommonBtnClickListener {
		public abstract void onClick(View view, int position);
	}

	/**
	 * Handles the time dialog's OK button. It reads mCalendar, which the picker's change listener
	 * keeps current, and formats it as year-month-day hour:minute:00 with no zero padding, so
	 * minute 5 appears as 5.
	 */
	private static OnClickListener onSetTimeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onSetTimeItemClickListener != null) {
				mTimePicker.clearFocus();

				String datePickerString = mCalendar.get(Calendar.YEAR) + "-"
						+ (mCalendar.get(Calendar.MONTH) + 1) + "-"
						+ mCalendar.get(Calendar.DAY_OF_MONTH);

				if (mTimePicker.is24HourView()) {
					datePickerString += " " + mCalendar.get(Calendar.HOUR_OF_DAY) + ":" + mCalendar.get(Calendar.MINUTE) + ":00";
				} else if (mCalendar.get(Calendar.AM_PM) == Calendar.AM) {
					datePickerString += " " + mCalendar.get(Calendar.HOUR) + ":" + mCalendar.get(Calendar.MINUTE) + ":00";
				} else {
					datePickerString += " " + (mCalendar.get(Calendar.HOUR) + 12) + ":" + mCalendar.get(Calendar.MINUTE) + ":00";
				}

				onSetTimeItemClickListener.onClick(v, datePickerString);
			}
		}
	};

	/**
	 * One shared watcher is attached to every edit dialog's field. It forwards only onTextChanged,
	 * to whichever listener the latest showCommonEditDialog call stored.
	 */
	private static TextWatcher onTextWatchListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			if (onTextItemChangedListener != null)
				onTextItemChangedListener.onTextChanged(text, start, before,
						count);
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	public static void showCommonEditDialog(Context context, String msg,
											OnClickListener onSetMyDataClickListener,
											OnClickListener onDialogCancelClickListener,
											OnTextChangedListener textChangedListener) {
		LinearLayout view = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.layout_common_edit, null);

		TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
		EditText etComment = (EditText) view.findViewById(R.id.et_comment);
		Button btOk = (Button) view.findViewById(R.id.bt_ok);
		Button btCancel = (Button) view.findViewById(R.id.bt_cancel);

		tvMsg.setText(msg);
		tvMsg.setVisibility(View.VISIBLE);
		etComment.setVisibility(View.VISIBLE);
		btOk.setOnClickListener(onSetMyDataClickListener);
		btCancel.setOnClickListener(onDialogCancelClickListener);

		onTextItemChangedListener = textChangedListener;
		etComment.addTextChangedListener(onTextWatchListener);

		dialog = new Dialog(context);
		// The no-title feature must be requested before setContentView, because a window's
		// features cannot change once content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);
		// Copies the current window attributes and overrides only the size, so the dialog spans
		// the screen width and keeps its other settings.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(params);

		dialog.show();
	}

	private static OnClickListener onSetCommonBtnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onSetCommonBtnItemClickListener != null) {
				// Maps the four menu button ids to positions 0 to 3. A view with any other id
				// reports position 0.
				int pos = 0;
				switch (v.getId()) {
				case R.id.btn_no1:
					pos = 0;
					break;
				case R.id.btn_no2:
					pos = 1;
					break;
				case R.id.btn_no3:
					pos = 2;
					break;
				case R.id.btn_no4:
					pos = 3;
					break;
				}

				onSetCommonBtnItemClickListener.onClick(v, pos);
			}
		}
	};

	public static void showCommonMenuDialog(Context context,
			ArrayList<String> menuTitle,
			ArrayList<Integer> visibleBtnArrayList,
			OnSetCommonBtnClickListener commonBtnClickListener) {
		// While a menu dialog is still showing, further calls do nothing, so the earlier listener
		// stays in effect.
		if ((alertDialog == null) || (!alertDialog.isShowing())) {
			LayoutInflater inflater = (LayoutInflater) ((Activity) context)
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.layout_common_menu, null);

			ArrayList<Button> btArray = new ArrayList<Button>();
			btArray.add(0, (Button) layout.findViewById(R.id.btn_no1));
			btArray.add(1, (Button) layout.findViewById(R.id.btn_no2));
			btArray.add(2, (Button) layout.findViewById(R.id.btn_no3));
			btArray.add(3, (Button) layout.findViewById(R.id.btn_no4));

			onSetCommonBtnItemClickListener = commonBtnClickListener;
			// Titles fill the buttons in order, and more than four titles would index past
			// btArray. Buttons without a title keep the visibility set in the layout.
			for (int i = 0; i < menuTitle.size(); i++) {
				btArray.get(i).setVisibility(View.VISIBLE);
				btArray.get(i).setText(menuTitle.get(i));
				btArray.get(i).setOnClickListener(onSetCommonBtnClickListener);
			}

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					context);
			alertDialogBuilder.setView(layout);

			alertDialog = alertDialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.show();
		}
	}

	public static void showCommonTimeDialog(Context context, boolean is24,
			String currentDate, OnSetTimeClickListener timeClickListener,
			OnClickListener onDialogCancelClickListener) {
		LinearLayout view = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.layout_common_time_picker, null);

		mTimePicker = (TimePicker) view.findViewById(R.id.time_picker);
		mTimePicker.setScaleX(context.getResources().getInteger(R.integer.date_picker_scale));
		mTimePicker.setScaleY(context.getResources().getInteger(R.integer.date_picker_scale));

		btPositive = (Button) view.findViewById(R.id.bt_ok);
		btNegative = (Button) view.findViewById(R.id.bt_cancel);

		onSetTimeItemClickListener = timeClickListener;
		btPositive.setOnClickListener(onSetTimeClickListener);
		btNegative.setOnClickListener(onDialogCancelClickListener);

		// Hour and minute are pushed into the picker only for a non-empty date. The calendar below
		// is set for any non-null date, and with null it keeps the current time.
		if (currentDate != null && !currentDate.equalsIgnoreCase("")) {
			mTimePicker.setCurrentHour(Integer.valueOf(Utils.getHour(currentDate)));
			mTimePicker.setCurrentMinute(Integer.valueOf(Utils.getMinute(currentDate)));
		}

		mCalendar = Calendar.getInstance();

		if (currentDate != null) {
			// Calendar months are zero-based, hence the minus one. This five-argument set leaves
			// seconds and milliseconds as getInstance filled them.
			mCalendar.set(Integer.parseInt(Utils.getYear(currentDate)),
					Integer.parseInt(Utils.getMonth(currentDate)) - 1,
					Integer.parseInt(Utils.getDay(currentDate)),
					Integer.valueOf(Utils.getHour(currentDate)),
					Integer.valueOf(Utils.getMinute(currentDate)));
		}

		// The change listener is attached after the initial hour and minute are set, so those
		// setup calls do not pass through it. Later changes rewrite the calendar's hour and minute
		// and zero its seconds and milliseconds, while keeping its date.
		mTimePicker.setIs24HourView(is24);
		mTimePicker
				.setOnTimeChangedListener(new OnTimeChangedListener() {
					@Override
					public void onTimeChanged(TimePicker timePicker,
											  int hourOfDay, int minute) {
						mCalendar.set(mCalendar.get(Calendar.YEAR), mCalendar
										.get(Calendar.MONTH), mCalendar
										.get(Calendar.DAY_OF_MONTH), hourOfDay, minute,
								0);
						mCalendar.set(Calendar.MILLISECOND, 0);
					}
				});

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(view);
		dialog.show();
	}


	/**
	 * Dismisses only the plain Dialog and swallows any exception the dismissal throws.
	 */
	public static void dismissDialog() {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} catch (Exception e) {
		}
	}

	public static void dismissAlertDialog() {
		try {
			if (alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels both tracked dialogs, which, unlike dismiss, also fires any cancel listeners.
	 * Exceptions are ignored.
	 */
	public static void cancelDialog() {
		try {
			if (dialog != null && dialog.isShowing())
				dialog.cancel();
			if (alertDialog != null && alertDialog.isShowing())
				alertDialog.cancel();
		} catch (Exception e) {
		}
	}
}
