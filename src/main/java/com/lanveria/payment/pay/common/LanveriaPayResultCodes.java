package com.lanveria.payment.pay.common;

/**
 * The result of a payment, handed to a LanveriaPayResultCallback.
 */
public enum LanveriaPayResultCodes {
	STATUS_SUCCESS, STATUS_FAILURE
}
