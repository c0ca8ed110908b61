/*
 * Static helpers the pay flow shares: a check for required parameters, SMS payment, reading pay
 * config from preferences or JSON, network and SIM queries, opening a pay page by mode, and device
 * data such as IP, last GPS fix, phone number and IMSI.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device, parameter and config helpers of the payment SDK.
 */
public class BUtility {

	private static final String SMS_SENT = "com.lanveria.payment.SMS_SENT";

	public static boolean checkParameter(Context ctx, HashMap map) {
		// Keys are checked in this order and the first missing or empty one is named in the toast;
		// a null map fails on "appid".
		String[] keys = { "appid", "sid", "amt", "desc" };
		for (String key : keys) {
			if (map == null || map.get(key) == null || TextUtils.isEmpty(map.get(key).toString())) {
				Toast.makeText(ctx, "缺少支付参数 " + key, Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	public static boolean isSimExsits(Context ctx) {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts, so a locked or absent SIM gives false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/**
	 * Sends one SMS to the pay number; the sent result decides onSuccess or onFailure.
	 */
	public static void smsPay(Context ctx, HashMap map, final LanveriaPayResultCallback callback) {
		String number = ctx.getString(ctx.getResources().getIdentifier("pay_sms_number", "string", ctx.getPackageName()));
		// Example: appid 10, sid 5, sitemid 7 and amt 6 give "10#5#7#6"; a missing key appears as
		// "null".
		String text = map.get("appid") + "#" + map.get("sid") + "#" + map.get("sitemid") + "#" + map.get("amt");
		// The receiver is registered on the application context before sending, so the sent
		// broadcast can't be missed, and it unregisters itself on the first result.
		ctx.getApplicationContext().registerReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				context.unregisterReceiver(this);
				// The result code is the one the SMS manager sets on the sent intent; RESULT_OK
				// means the message was sent.
				if (getResultCode() == Activity.RESULT_OK) {
					callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, "短信已发送");
				} else {
					callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, "短信发送失败");
				}
			}
		}, new IntentFilter(SMS_SENT));
		PendingIntent sent = PendingIntent.getBroadcast(ctx, 0, new Intent(SMS_SENT), 0);
		SmsManager.getDefault().sendTextMessage(number, null, text, sent, null);
	}

	/**
	 * The pay methods of the stored pay config, else an empty list.
	 */
	public static List<PayModel> getInitConfig(Context ctx) {
		String config = getPayConfig(ctx);
		// An empty or absent payConfig preference gives an empty list without parsing.
		if (TextUtils.isEmpty(config)) {
			return new ArrayList<PayModel>();
		}
		return parsePayConfig(config);
	}

	/**
	 * The pay methods of a config's JSON array, empty when it can't be read.
	 */
	static List<PayModel> parsePayConfig(String config) {
		List<PayModel> list = new ArrayList<PayModel>();
		try {
			JSONArray array = new JSONArray(config);
			for (int i = 0; i < array.length(); i++) {
				list.add(new PayModel(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// One bad entry drops everything parsed so far, so the result is all or nothing.
			list.clear();
		}
		return list;
	}

	public static int getResId(Context ctx, String name) {
		// Returns 0 when no drawable has that name.
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	public static boolean getAlertOfNetWork(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Checks only the active network's type, not whether it is connected as getAlertOfNetWork
		// does.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void startByMode(Context ctx, String pmode, HashMap map) {
		new BPayProxy().openWebWindow(ctx, BConstant.getPayApiCnHost(ctx, "payNewHost", map) + "pay?pmode=" + pmode);
	}

	public static HashMap<String, Object> conversionMap(HashMap map) {
		// A shallow copy, so adding keys to it, as PayDataUtility does, leaves the caller's map
		// alone.
		return new HashMap<String, Object>(map);
	}

	public static String getPayConfig(Context ctx) {
		return ctx.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE).getString("payConfig", "");
	}

	public static int checkSIMType(Context ctx) {
		String operator = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
		// Operator codes map to 1, 2 or 3, with two codes sharing 1; any other operator, or none,
		// gives 0.
		if ("46000".equals(operator) || "46002".equals(operator)) {
			return 1;
		} else if ("46001".equals(operator)) {
			return 2;
		} else if ("46003".equals(operator)) {
			return 3;
		}
		return 0;
	}

	public static HashMap<String, Object> jsonToMap(String json) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> it = jsonObject.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Values keep their org.json types; malformed JSON gives an empty map, since
				// parsing fails before any key is copied.
				map.put(key, jsonObject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}

	public static String getClientIp(Context ctx) {
		// May be null when APNUtil finds no address.
		return APNUtil.getLocalIpAddress();
	}

	public static String getGpsInfo(Context ctx) {
		Location location = ((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// No last known GPS fix gives ""; otherwise latitude and longitude joined by a comma, for
		// example "31.2,121.5".
		if (location == null) {
			return "";
		}
		return location.getLatitude() + "," + location.getLongitude();
	}

	public static String getPhoneNo(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
	}

	public static String getImsi(Context ctx) {
		return ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
	}
}
