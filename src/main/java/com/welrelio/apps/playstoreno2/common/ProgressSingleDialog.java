/*
 * Full-screen loading overlay built on ProgressDialog. dialogShow() creates it without the dim
 * behind and shows it with a message. The back key is routed to an OnCancelInterface callback
 * instead of closing the dialog, and touches are ignored. show() and dismiss() catch and print
 * exceptions rather than throwing them.
 */
package com.welrelio.apps.playstoreno2.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;

import com.welrelio.apps.playstoreno2.R;

public class ProgressSingleDialog extends ProgressDialog {
	private Context	context;
	public OnCancelInterface cancel = null;

	protected ProgressSingleDialog(Context context, OnCancelInterface cancel) {
		super(context);
		this.context	= context;
		this.cancel = cancel;
	}

	public static ProgressSingleDialog dialogShow(Context context, String message, OnCancelInterface cancel) {
		ProgressSingleDialog dialog = new ProgressSingleDialog(context, cancel);
		// Clearing FLAG_DIM_BEHIND keeps the screen behind from being darkened while loading.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.show(message);
		return dialog;
	}

	public void show(String message) {
		try {
			TextUtils.isEmpty(message);
			setMessage(message);
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The window is resized to fill the screen and given the loading layout only after
		// super.show(), and this runs even when show threw.
		getWindow().setGravity(Gravity.FILL);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawableResource(R.color.colorTransparent);
		setContentView(R.layout.layout_loading);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (cancel != null) {
					cancel.onCancel();
				}
				// The back key is always consumed, even when cancel is null, so back never closes
				// this dialog by itself.
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false reports every touch as unhandled, so touches do nothing to the dialog
		// itself.
		return false;
	}

	public interface OnCancelInterface
	{
		void onCancel();
	}
}
