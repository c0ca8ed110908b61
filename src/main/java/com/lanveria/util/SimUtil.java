/*
 * Returns the telephony device id of the running game activity.
 */
package com.lanveria.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.made.AppActivity;

/**
 * SIM 卡与设备信息。
 */
public class SimUtil {

	/**
	 * 游戏界面的设备号（TelephonyManager），没有时返回 ""。
	 */
	public static String getDeviceId() {
		// AppActivity.mActivity must be set here, because it is used with no null check.
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String id = null;
		if (tm != null) {
			id = tm.getDeviceId();
		}
		return id == null ? "" : id;
	}
}
