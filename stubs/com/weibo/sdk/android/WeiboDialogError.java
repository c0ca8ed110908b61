/*
 * Stand-in for the Sina Weibo SDK's sign-on page error.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {

	private int mErrorCode;

	public WeiboDialogError(String message, int errorCode) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
