/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (the served versions lack the methods that
 * Flurry calls). It records each call as "method" or "method:arguments", in order.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FlurryAgent {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void onStartSession(Context context, String apiKey) {
		calls.add("onStartSession:" + apiKey);
	}

	public static void onEndSession(Context context) {
		calls.add("onEndSession");
	}

	public static void onEvent(String eventId) {
		calls.add("onEvent:" + eventId);
	}

	public static void setUserId(String userId) {
		calls.add("setUserId:" + userId);
	}

	public static void setGender(byte gender) {
		calls.add("setGender:" + gender);
	}

	public static void onError(String errorId, String message, String errorClass) {
		calls.add("onError:" + errorId + "," + message + "," + errorClass);
	}
}
