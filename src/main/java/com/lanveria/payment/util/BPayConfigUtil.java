/*
 * Requests "config" from the stored pay host on a background thread, sending a copy of the payment
 * parameters as the query string, and stores the body as payConfig only on HTTP 200.
 */
package com.lanveria.payment.util;

import android.content.Context;

import java.util.HashMap;

/**
 * Loads the pay config from the pay host ahead of a payment.
 */
public class BPayConfigUtil {

	public static void preLoadConfigInfo(final Context ctx, HashMap map) {
		final HashMap<String, Object> params = BUtility.conversionMap(map);
		final String url = BConstant.getPayApiCnHost(ctx, "payNewHost", map) + "config";
		new Thread() {
			@Override
			public void run() {
				HashMap<String, Object> result = BHttpRequest.requestNewGet(ctx, url, params);
				BDebug.d("preLoadConfigInfo", result.get("code") + " " + result.get("result"));
				if ((Integer) result.get("code") == 200) {
					BConstant.initPayConfig(ctx, (String) result.get("result"));
				}
			}
		}.start();
	}
}
