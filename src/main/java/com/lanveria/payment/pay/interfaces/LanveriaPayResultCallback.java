package com.lanveria.payment.pay.interfaces;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

/**
 * Receives the result of a payment.
 */
public interface LanveriaPayResultCallback {

	void onSuccess(LanveriaPayResultCodes code, String result);

	void onFailure(LanveriaPayResultCodes code, String result);
}
