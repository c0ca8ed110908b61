/*
 * Stand-in for the Sina Weibo SDK's Weibo (the app's key and redirect URL for signing on).
 */
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo mInstance = null;
	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		mInstance.appKey = appKey;
		mInstance.redirectUrl = redirectUrl;
		return mInstance;
	}
}
