/*
 * Starts a payment either through LanveriaPayProxy with a copied parameter map, or through
 * PaymentActivity with the page address and the orientation parameter as extras.
 */
package com.lanveria.payment.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;

import java.util.HashMap;

/**
 * Starts a pay method: an SDK pay mode or a web pay page.
 */
public class BPayProxy {

	public void openSdkWindow(Context ctx, String pmode, HashMap map, LanveriaPayResultCallback callback) {
		// ctx must be an Activity for this cast.
		new LanveriaPayProxy((Activity) ctx).requestCommon(pmode, BUtility.conversionMap(map), callback);
	}

	public void openWebWindow(Context ctx, String url) {
		Intent intent = new Intent(ctx, PaymentActivity.class);
		intent.putExtra("address", url);
		// BConstant.mParameterMap must be set; a missing orientation entry becomes the text
		// "null".
		intent.putExtra("orientation", BConstant.mParameterMap.get("orientation") + "");
		ctx.startActivity(intent);
	}
}
