/*
 * Stand-in for the Sina Weibo SDK's single sign-on. authorize starts a sign-on request for result
 * (action SIGN_ON, request code REQUEST_CODE, extras appKey and redirectUrl). authorizeCallBack
 * turns that request's result into the listener's answer: RESULT_OK with the extra "error" gives
 * onWeiboException, RESULT_OK without it onComplete(the result's extras); another result code
 * with "error" gives onError (code from the extra "error_code"), without it onCancel.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

public class SsoHandler {

	public static final String SIGN_ON = "com.weibo.sdk.android.sso.SIGN_ON";
	public static final int REQUEST_CODE = 32973;

	private Activity mActivity;
	private Weibo mWeibo;
	private WeiboAuthListener mListener;

	public SsoHandler(Activity activity, Weibo weibo) {
		mActivity = activity;
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		mListener = listener;
		Intent intent = new Intent(SIGN_ON);
		intent.putExtra("appKey", mWeibo.appKey);
		intent.putExtra("redirectUrl", mWeibo.redirectUrl);
		mActivity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || mListener == null) {
			return;
		}
		String error = data == null ? null : data.getStringExtra("error");
		if (resultCode == Activity.RESULT_OK) {
			if (error != null) {
				mListener.onWeiboException(new WeiboException(error));
			} else {
				mListener.onComplete(data.getExtras());
			}
		} else if (error != null) {
			mListener.onError(new WeiboDialogError(error, data.getIntExtra("error_code", -1)));
		} else {
			mListener.onCancel();
		}
	}
}
