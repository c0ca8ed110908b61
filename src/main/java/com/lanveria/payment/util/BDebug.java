package com.lanveria.payment.util;

import android.util.Log;

/**
 * Debug log of the payment SDK.
 */
public class BDebug {

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
