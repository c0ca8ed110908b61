/*
 * Offers a guest login that needs no account. login builds a display name from the device model
 * string and a machine id, then passes both in one Bundle to the listener set through setListener.
 * The machine id is the telephony device id, or else the Wi-Fi MAC address, or else an empty
 * string. logout, uninstall and share do nothing.
 */
package com.lanveria.module.guest;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lanveria.interfaces.Entry;
import com.lanveria.made.AppActivity;

public class Guset extends Entry.EntryBaseUnit {
	
	private static String NAME = "Guest";
	private static Guset mInstance = null;
	private Entry.EntryListener mListener;
	
	/**
	 * Creates the one shared instance lazily on the first call and returns that same object on
	 * every later call.
	 */
	public static Guset instance() {
		if (mInstance == null) {
			mInstance = new Guset();
		}
		return mInstance;
	}
	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void setListener(Entry.EntryListener listener) {
		mListener = listener;
	}

	@Override
	public void login(Bundle requestData) {
		// The name stays "Guest_" only when the model string is null.
		String name = "Guest_";
		String model = android.os.Build.MODEL;
		if (model != null) {
			String[] models = model.split(" ");
			int len = models.length;
			// A model of three or more space-separated words keeps its last two: "A B C D" gives
			// "C D". A model of one or two words is used whole.
			if (len >= 3) {
				name = models[len - 2] + " " + models[len - 1];
			} else {
				name = model;
			}
		}
		
		Bundle ret = new Bundle();
		String macid = getMachineId();
		if (macid != null) {
			ret.putString("imei", macid);
		}
		ret.putString("name", name);
		// With no listener set, the login result is dropped without any notice.
		if (mListener != null) {
			mListener.onLoginSuccessed(ret);
		}
	}

	@Override
	public void logout() {
		
	}

	@Override
	public void uninstall() {
		
	}

	@Override
	public void share(Bundle param) {
		
	}
	
	public String getMachineId() {
		String macid = null;
		// This reads AppActivity.mActivity, so that activity must be set before the first login.
		TelephonyManager tm = (TelephonyManager) AppActivity.mActivity.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
		if (tm != null) {
			macid = tm.getDeviceId();
		}
		if (macid == null) {
			WifiManager wm = (WifiManager) AppActivity.mActivity.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo info = wm.getConnectionInfo();
				if (info != null) {
					macid = info.getMacAddress();
				}
			}
		}
		// The method never returns null, which lets callers use the result without a null check.
		if (macid == null) {
			macid = "";
		}
		return macid;
	}

}
