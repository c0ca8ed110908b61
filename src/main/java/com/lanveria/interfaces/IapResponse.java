/*
 * Forwards payment records and payment results from Java to Lua through a lazily created
 * singleton. Each method stores its arguments in fields, then queues a Runnable on
 * AppActivity.mActivity. That Runnable copies the fields into a named Lua dictionary,
 * IAPResponseRecord or IAPResponseInfo, and calls the matching NativeEvent function. orderId is
 * shared by all three methods and starts as an empty string.
 */
package com.lanveria.interfaces;

import com.lanveria.made.AppActivity;

/**
 * 支付信息与支付结果，转发给Lua
 */
public class IapResponse {
	public static IapResponse mInstance = null;
	private String mResult;
	private String mMsg;
	private int state;
	private String orderId = "";
	private int mSmsFlag;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static IapResponse instance() {
		if (mInstance == null) {
			mInstance = new IapResponse();
		}
		return mInstance;
	}
	
    /**
     * 保存支付信息并通知Lua
     * @param pstate 状态
     * @param order 流水号
     */
	public void savePayInfo(int pstate,  final String order)
	{
		if(orderId != order)
		{
			state = pstate;
			orderId = order;
			// The Runnable reads the fields when it runs, not when it is queued.
			AppActivity.mActivity.queueInvoke(new Runnable() {
				public void run() {
					// The dictionary entries are set before call_lua so the Lua handler finds this
					// record in place.
					AppActivity.dict_set_int("IAPResponseRecord", "pstate", state);
					AppActivity.dict_set_string("IAPResponseRecord", "serialNumber", orderId);
					AppActivity.call_lua("NativeEvent.savaRecord");
				}
			});
		}
	}
	
    /**
     * 保存支付信息及mSmsFlag标识并通知Lua
     * @param pstate 状态
     * @param order 流水号
     * @param smsFlag 标识
     */
	public void savePayInfo(int pstate,  final String order, int smsFlag)
	{
		if(orderId != order)
		{
			state = pstate;
			orderId = order;
			mSmsFlag = smsFlag;
			AppActivity.mActivity.queueInvoke(new Runnable() {
				public void run() {
					AppActivity.dict_set_int("IAPResponseRecord", "pstate", state);
					AppActivity.dict_set_string("IAPResponseRecord", "serialNumber", orderId);
					// This is the same record as the two-argument form plus smsFlag; the pstate
					// and serialNumber keys are shared.
					AppActivity.dict_set_int("IAPResponseRecord", "smsFlag", mSmsFlag);
					AppActivity.call_lua("NativeEvent.savaRecord");
				}
			});
		}
	}
	
    /**
     * 支付结果回调，转发给Lua
     * @param result 支付结果
     * @param order 流水号
     * @param msg 提示
     */
	public void onPayResponse(final String result, final String order, final String msg)
	{
		if(orderId != order)
		{
			mResult = result;
			orderId = order;
			mMsg = msg;
			AppActivity.mActivity.queueInvoke(new Runnable() {
				public void run() {
					// Results go to IAPResponseInfo, a dictionary separate from the
					// IAPResponseRecord used by savePayInfo.
					AppActivity.dict_set_string("IAPResponseInfo", "result", mResult);
					AppActivity.dict_set_string("IAPResponseInfo", "serialNumber", orderId);
					AppActivity.dict_set_string("IAPResponseInfo", "msg", mMsg);
					AppActivity.call_lua("NativeEvent.onPayResponse");
				}
			});
		}
	}
}
