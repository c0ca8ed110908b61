/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (the served versions lack the methods
 * that Umen calls). It records each call as "method" or "method:argument", in order.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		calls.add("onResume");
	}

	public static void onPause(Context context) {
		calls.add("onPause");
	}

	public static void onEvent(Context context, String eventId) {
		calls.add("onEvent:" + eventId);
	}

	public static void onEventBegin(Context context, String eventId) {
		calls.add("onEventBegin:" + eventId);
	}

	public static void onEventEnd(Context context, String eventId) {
		calls.add("onEventEnd:" + eventId);
	}

	public static void onError(Context context, String error) {
		calls.add("onError:" + error);
	}
}
