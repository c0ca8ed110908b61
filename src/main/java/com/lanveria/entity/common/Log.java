/*
 * Forwards info, debug and error messages to the platform log; the one-argument i uses a fixed tag
 * and the others take the caller's tag.
 */
package com.lanveria.entity.common;

/**
 * 日志输出，转给 android.util.Log。
 */
public class Log {
	private static final String TAG = "Lanveria";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
