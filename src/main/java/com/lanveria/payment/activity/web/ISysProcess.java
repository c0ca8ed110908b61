/*
 * The bridge's calls fall into groups: window openers, toasts and alerts, HTTP requests that
 * report to named script callbacks, order and pay results, preferences, network and SIM checks,
 * and config setup.
 */
package com.lanveria.payment.activity.web;

import com.lanveria.payment.pay.common.LanveriaPayResultCodes;

/**
 * The calls a web pay page makes through its JavaScript interface.
 */
public interface ISysProcess {

	void exit();

	String getParameter(String callback);

	void openSdkWindow(String pmode);

	void openParamSdkWindow(String pmode, String jsonParam);

	void openNoTitleWebWindow(String name, String address);

	void openWebWindow(String name, String address);

	void openCompleteWebWindow(String name, String address);

	void toast(String text, int time);

	void alert(String title, String message, String callback);

	/**
	 * Callbacks are passed as function names in strings, because a JavaScript interface carries
	 * only primitive and string values.
	 */
	void requestGet(String url, String params, String successCallback, String failCallback, boolean isShowProgress);

	void requestPost(String url, String params, String successCallback, String failCallback, boolean isShowProgress);

	void requestGetOrder(String url, String params, String successCallback, String failCallback, boolean isShowProgress);

	void requestPostOrder(String url, String params, String successCallback, String failCallback, boolean isShowProgress);

	void finishOrder(String pmode, String orderId);

	void success(LanveriaPayResultCodes code, String result);

	void fail(LanveriaPayResultCodes code, String result);

	String getLanguage(String callBack);

	void savePreference(String key, String value);

	String getPreference(String key);

	boolean isWifi();

	boolean isTelecomPhoneSIM();

	boolean isUnicomPhoneSIM();

	boolean isMobilePhoneSIM();

	boolean isSimExsits();

	void hideTitleBar();

	void clearCache();

	void initPayConfig(String jsonConfig);
}
