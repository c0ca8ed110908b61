/*
 * Static holder of the current payment's parameter map, a built-in list of three pay methods,
 * string lookups by resource name, and shared-preference reads and writes of the pay host and
 * config.
 */
package com.lanveria.payment.util;

import android.content.Context;

import com.lanveria.payment.model.PayModel;

import java.util.HashMap;
import java.util.List;

/**
 * The current payment's parameters, the pay methods shipped with the app, texts and settings.
 */
public class BConstant {

	public static HashMap mParameterMap;

	private static final String INIT_CONFIG = "["
			+ "{\"payType\":\"sdk\",\"pmode\":\"0\",\"imageUrl\":\"pay_sms\",\"isImgLocol\":1,\"showVaule\":\"短信支付\",\"payUrl\":\"\"},"
			+ "{\"payType\":\"sdk\",\"pmode\":\"1\",\"imageUrl\":\"pay_sdk\",\"isImgLocol\":1,\"showVaule\":\"快捷支付\",\"payUrl\":\"\"},"
			+ "{\"payType\":\"web\",\"pmode\":\"2\",\"imageUrl\":\"pay_web\",\"isImgLocol\":1,\"showVaule\":\"网页支付\",\"payUrl\":\"\"}]";

	public static List<PayModel> getInitConfig(Context ctx) {
		// The built-in list is parsed on each call, so each call gets new PayModel objects;
		// BUtility.getInitConfig reads the stored config instead.
		return BUtility.parsePayConfig(INIT_CONFIG);
	}

	public static String getNetAlert(Context ctx, String key) {
		return getString(ctx, key);
	}

	public static String getLoadingAlert(Context ctx, String key) {
		return getString(ctx, key);
	}

	private static String getString(Context ctx, String key) {
		// getIdentifier returns 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return ctx.getString(ctx.getResources().getIdentifier(key, "string", ctx.getPackageName()));
	}

	public static String getPayApiCnHost(Context ctx, String key, HashMap map) {
		// Reads the host stored under key, else a default ending in "/", which is why callers
		// append paths such as "stat" or "config" directly.
		return ctx.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE).getString(key, "https://paycnapi.example/");
	}

	public static void initPayConfig(Context ctx, String json) {
		// commit writes at once and waits, which BPayConfigUtil does from its worker thread.
		ctx.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE).edit().putString("payConfig", json).commit();
	}
}
