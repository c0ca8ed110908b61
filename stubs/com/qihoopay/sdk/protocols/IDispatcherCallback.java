/*
 * Stand-in for the Qihoo 360 SDK's dispatcher callback: the SDK answers a call with one JSON
 * text.
 */
package com.qihoopay.sdk.protocols;

public interface IDispatcherCallback {
	public void onFinished(String data);
}
