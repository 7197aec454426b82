/*
 * Implements press-back-twice-to-exit. A press more than 2000 ms after the last recorded one
 * stores the time and shows the toast. A press within that window sets result code 2, finishes the
 * activity and cancels the toast.
 */
package com.welrelio.apps.playstoreno2.common;

import android.app.Activity;
import android.widget.Toast;

public class BackKeyHandler {
	private long mBackKeyPressedTime = 0;
	private Activity mActivity = null;
	private Toast mToast = null;
	public BackKeyHandler(Activity activity) {
		mActivity = activity;
		mToast = Toast.makeText(mActivity,
				"뒤로 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
	}

	public void onBackPressed() {
		if (System.currentTimeMillis() > mBackKeyPressedTime + 2000) {
			mBackKeyPressedTime = System.currentTimeMillis();
			mToast.show();
			return;
		}

		if (System.currentTimeMillis() <= mBackKeyPressedTime + 2000) {
			mActivity.setResult(2);
			mActivity.finish();
			mToast.cancel();
		}
	}
}
