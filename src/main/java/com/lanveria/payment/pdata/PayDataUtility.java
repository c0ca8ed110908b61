package com.lanveria.payment.pdata;

import android.content.Context;

import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the events of the current payment and sends them to the pay host's "stat".
 */
public class PayDataUtility {

	public static void setPtype(String ptype) {
		StatisticsManager.getInstance().setPtype(ptype);
	}

	public static void addPayData(String node, String pmode, String orderId) {
		JSONObject event = new JSONObject();
		try {
			event.put("node", node);
			event.put("pmode", pmode);
			event.put("orderId", orderId);
			event.put("time", System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StatisticsManager.getInstance().addEvent(event);
	}

	/**
	 * Posts the parameters, flow, ptype and events on a worker thread and clears the events.
	 * Nothing is sent before a payment has started (StatisticsManager.init).
	 */
	public static void sendPayData(HashMap map) {
		StatisticsManager manager = StatisticsManager.getInstance();
		final Context ctx = manager.getContext();
		if (ctx == null) {
			return;
		}
		final HashMap<String, Object> params = BUtility.conversionMap(map);
		params.put("flow", manager.getFlow());
		params.put("ptype", manager.getPtype());
		params.put("events", new JSONArray(manager.getEvents()).toString());
		final String url = BConstant.getPayApiCnHost(ctx, "payNewHost", map) + "stat";
		manager.clearEvent();
		new Thread() {
			@Override
			public void run() {
				BHttpRequest.requestPost(ctx, url, params);
			}
		}.start();
	}
}
