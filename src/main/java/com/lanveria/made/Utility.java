/*
 * Shows and hides a single loading dialog on the current AppActivity, doing all dialog work on its
 * UI thread.
 */
package com.lanveria.made;

import android.app.ProgressDialog;

import com.lanveria.R;

/**
 * 游戏窗口上的等待框
 */
public class Utility {

	public static Utility instance = new Utility();
	private ProgressDialog mLoading;

	public void showLoading(final boolean cancelable) {
		final AppActivity activity = AppActivity.mActivity;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any dialog already shown is dismissed first, so repeated calls leave only one.
				dismiss();
				mLoading = ProgressDialog.show(activity, null, activity.getString(R.string.loading), true, cancelable);
			}
		});
	}

	public void hideLoading() {
		// hideLoading does nothing once mActivity is null, while showLoading needs a live
		// activity.
		if (AppActivity.mActivity != null) {
			AppActivity.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dismiss();
				}
			});
		}
	}

	private void dismiss() {
		if (mLoading != null) {
			mLoading.dismiss();
			mLoading = null;
		}
	}
}
