/*
 * Stand-in for the Qihoo 360 SDK's Matrix (sign-in). invokeActivity starts the given intent (the
 * SDK's screen) and answers the callback with the JSON text that a test's call to answer(...)
 * set, else with a cancel ({"error_code":-1}). Each answer is used once.
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoopay.sdk.protocols.IDispatcherCallback;

public class Matrix {

	private static final String CANCEL = "{\"error_code\":-1,\"error_msg\":\"cancel\"}";
	private static String mAnswer = null;
	/** true between init and destroy */
	public static boolean inited = false;

	/** The next screen answers with data (a test's call). */
	public static synchronized void answer(String data) {
		mAnswer = data;
	}

	public static void init(Context context, boolean isDebug, IDispatcherCallback callback) {
		inited = true;
	}

	public static void destroy(Context context) {
		inited = false;
	}

	public static String getAppKey(Context context) {
		return "360-app-key";
	}

	public static String getChannel() {
		return "default";
	}

	public static String getAppVersionName(Context context) {
		return "1.0";
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
		context.startActivity(intent);
		String data;
		synchronized (Matrix.class) {
			data = mAnswer == null ? CANCEL : mAnswer;
			mAnswer = null;
		}
		callback.onFinished(data);
	}
}
