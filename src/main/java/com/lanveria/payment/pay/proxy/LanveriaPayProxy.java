/*
 * Wraps BillingSdk.pay for one activity. The pmode and order map go to the SDK. Its boolean answer
 * becomes onSuccess with STATUS_SUCCESS or onFailure with STATUS_FAILURE, and the SDK's message is
 * passed on.
 */
package com.lanveria.payment.pay.proxy;

import android.app.Activity;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;

import java.util.HashMap;

import billing.BillingSdk;

/**
 * Hands an order to the billing SDK of its pay mode and reports the answer.
 */
public class LanveriaPayProxy {

	private Activity mActivity;

	public LanveriaPayProxy(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * callback must be non-null, since the listener calls it without a check.
	 */
	public void requestCommon(String pmode, HashMap<String, Object> map, final LanveriaPayResultCallback callback) {
		BillingSdk.instance().pay(mActivity, pmode, map, new BillingSdk.PayListener() {

			@Override
			public void onResult(boolean paid, String message) {
				if (paid) {
					callback.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, message);
				} else {
					callback.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, message);
				}
			}
		});
	}
}
