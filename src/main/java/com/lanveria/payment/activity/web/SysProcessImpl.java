/*
 * Bridges calls from a web page shown in PaymentActivity to native work. It merges the shared
 * payment parameters in BConstant.mParameterMap with device data, opens payment SDK flows or
 * further PaymentActivity pages, runs HTTP requests, and shows dialogs and toasts. Most calls that
 * touch the UI are posted to mHandler instead of running on the caller's thread. Request and
 * dialog outcomes go back to the page by loading a javascript: URL that invokes the callback name
 * the page supplied. HTTP work runs in SystemRequestTask, whose result becomes either the success
 * or the failure callback.
 */
package com.lanveria.payment.activity.web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanveria.payment.activity.PaymentActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.proxy.LanveriaPayProxy;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BHttpRequest;
import com.lanveria.payment.util.BProgressDialogUtil;
import com.lanveria.payment.util.BUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SysProcessImpl implements ISysProcess {

	private PaymentActivity mPaymentActivity;
	/**
	 * Created lazily on the first openSdk run and reused for every later SDK request.
	 */
	private LanveriaPayProxy mLanveriaPayProxy;
	/**
	 * Receives posted Runnables; every posted block in this class runs on this handler's thread,
	 * in the order it was posted.
	 */
	private Handler mHandler;

	public SysProcessImpl(PaymentActivity activity, Handler handler) {
		this.mPaymentActivity = activity;
		this.mHandler = handler;
	}

	@Override
	public void exit() {
		if (mPaymentActivity != null) {
			mPaymentActivity.finish();
		}
	}

	@Override
	public String getParameter(String callback) {
		// With no parameters set, the page receives the four-letter text null, which parses as
		// JSON null rather than an empty object.
		String result = "null";
		if (BConstant.mParameterMap != null) {
			// The extra keys below are put into the map returned by conversionMap before
			// serialization; any parameter with the same name is overwritten in that map.
			HashMap<String, Object> tempMap = BUtility.conversionMap(BConstant.mParameterMap);
			tempMap.put("payConfig", BUtility.getPayConfig(mPaymentActivity));
			tempMap.put("version_name", "v2.0");
			tempMap.put("payUrl", BConstant.getPayApiCnHost(mPaymentActivity, "payNewHost", BConstant.mParameterMap));
			tempMap.put("orientation", BConstant.mParameterMap.get("orientation"));
			tempMap.put("aloneType", BConstant.mParameterMap.get("aloneType"));
			tempMap.put("phoneType", BConstant.mParameterMap.get("phoneType"));
			// Concatenating with an empty string turns the SIM type into text before it goes into
			// the JSON.
			tempMap.put("simType", BUtility.checkSIMType(mPaymentActivity) + "");
			JSONObject jsonObject = new JSONObject(tempMap);
			result = jsonObject.toString();
			BDebug.d("getParameter", "---------  " + result);
		}
		return result;
	}

	@Override
	public void openSdkWindow(String pmode) {
		BDebug.d("openSdkWindow -- 1", pmode + " -----  ");
		if (isNetWork()) {
			openSdk(pmode, BUtility.conversionMap(BConstant.mParameterMap));
		}
	}

	@Override
	public void openParamSdkWindow(String pmode, String jsonParam) {
		BDebug.d("openParamSdkWindow -- 1", jsonParam + " " + pmode);
		if (isNetWork()) {
			HashMap<String, Object> paramerMap = BUtility.conversionMap(BConstant.mParameterMap);
			// putAll runs after the shared parameters are converted, so page keys win; for example
			// jsonParam {"amt":"10"} sends amt 10 whatever the shared amt was.
			paramerMap.putAll(BUtility.jsonToMap(jsonParam));
			openSdk(pmode, paramerMap);
		}
	}

	private void openSdk(final String pmode, final HashMap<String, Object> paramerMap) {

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Creating the proxy inside the posted Runnable keeps its creation and its
				// requests on the handler thread; the null check makes later calls reuse the same
				// proxy.
				if (mLanveriaPayProxy == null) {
					mLanveriaPayProxy = new LanveriaPayProxy(mPaymentActivity);
				}
				mLanveriaPayProxy.requestCommon(pmode, paramerMap, mPaymentActivity);
			}
		});

	}

	@Override
	public void openNoTitleWebWindow(String name, String address) {
		BDebug.d("openNoTitleWebWindow  -- 1", address);
		if (isNetWork()) {
			// true marks the new page as the no-title variant; openWebWindow and
			// openCompleteWebWindow pass false and behave identically.
			startNewActivity(address, true);
		}
	}

	@Override
	public void openWebWindow(String name, String address) {
		BDebug.d("openWebWindow  -- 1", address);
		if (isNetWork()) {
			startNewActivity(address, false);
		}
	}

	@Override
	public void openCompleteWebWindow(String name, String address) {
		BDebug.d("openWebWindow  -- 1", address);
		if (isNetWork()) {
			startNewActivity(address, false);
		}
	}

	private void startNewActivity(final String address, final boolean isSimple) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(mPaymentActivity, PaymentActivity.class);
				intent.putExtra("address", address);
				intent.putExtra("isSimple", isSimple);
				// If no orientation is set, the concatenation yields the text null instead of a
				// null extra.
				intent.putExtra("orientation", BConstant.mParameterMap.get("orientation") + "");
				mPaymentActivity.startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Returns whether a network is available; when none is, it shows the no-network dialog itself,
	 * so callers simply skip their work on false.
	 */
	private boolean isNetWork() {
		if (BUtility.getAlertOfNetWork(mPaymentActivity)) {
			return true;
		}
		BDialogUtil dialog = new BDialogUtil(mPaymentActivity, true);
		dialog.showDialog("温馨提示", BConstant.getNetAlert(mPaymentActivity, "nonetwork"), null, null, null);
		return false;
	}

	@Override
	public void toast(String text, int time) {
		// Runs directly on the calling thread, unlike most methods here, and also closes any open
		// progress dialog.
		Toast.makeText(mPaymentActivity, text, time).show();
		BProgressDialogUtil.closeDialog(mPaymentActivity);
	}

	@Override
	public void alert(final String title, final String message, final String callback) {
		BDebug.d("alert", title + "  " + message);
		this.mHandler.post(new Runnable() {

			@Override
			public void run() {
				BDialogUtil dialog = new BDialogUtil(mPaymentActivity, true);
				dialog.showDialog(title, message, null, null, new BDialogUtil.IDealDialog() {
					
					@Override
					public void okDeal(View v) {
						// The callback name is pasted into the script, so the page gets
						// callback('ok') only when the user confirms; cancelling sends nothing.
						mPaymentActivity.getWebView().loadUrl("javascript:" + callback + "('ok')");
					}
					
					@Override
					public void cancleDeal(View v) {
					}
				});
			}
		});

	}

	@Override
	public void requestGet(String url, String params, String successCallback, String failCallback, boolean isShowProgress) {
		BDebug.d("requestGet", params + "  " + isShowProgress);
		request(url, params, successCallback, failCallback, isShowProgress, "get");
	}

	@Override
	public void requestPost(String url, String params, String successCallback, String failCallback, boolean isShowProgress) {
		request(url, params, successCallback, failCallback, isShowProgress, "post");
	}

	@Override
	public void requestGetOrder(String url, String params, String successCallback, String failCallback, boolean isShowProgress) {
		// Records a createOrder entry with empty mode and order id before the request is sent.
		PayDataUtility.addPayData("createOrder", "", "");
		requestGet(url, params, successCallback, failCallback, isShowProgress);
	}

	@Override
	public void requestPostOrder(String url, String params, String successCallback, String failCallback, boolean isShowProgress) {
		PayDataUtility.addPayData("createOrder", "", "");
		requestPost(url, params, successCallback, failCallback, isShowProgress);
	}

	@Override
	public void finishOrder(String pmode, String orderId) {
		// A null pmode is stored as an empty string; orderId is passed as given.
		PayDataUtility.addPayData("finishOrder", (pmode == null ? "" : pmode), orderId);
	}

	private void request(final String url, final String params, final String successCallback, final String failCallback, final boolean isShowProgress, final String methodType) {
		BDebug.d("request ", params + "  " + isShowProgress);
		this.mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Checked again on the handler thread; without a network the fail callback gets a
				// fixed no-network message and no task starts.
				if (!BUtility.getAlertOfNetWork(mPaymentActivity)) {
					mPaymentActivity.getWebView().loadUrl("javascript:" + failCallback + "('暂无可用网络连接')");
					return;
				}
				// requestMap carries the URL, method and both callback names to SystemRequestTask;
				// paramerMap holds the fields sent with the request.
				HashMap<String, Object> requestMap = new HashMap<String, Object>();
				requestMap.put("reqUrl", url);
				requestMap.put("reqMethod", methodType);
				requestMap.put("callbacks", successCallback);
				requestMap.put("callbackf", failCallback);
				HashMap<String, Object> paramerMap = new HashMap<String, Object>();
				// Defaults come from the shared parameters and from device info; desc is trimmed
				// of surrounding whitespace.
				paramerMap.put("appid", BConstant.mParameterMap.get("appid"));
				paramerMap.put("amt", BConstant.mParameterMap.get("amt"));
				paramerMap.put("sid", BConstant.mParameterMap.get("sid"));
				paramerMap.put("ptype", BConstant.mParameterMap.get("ptype"));
				paramerMap.put("desc", BConstant.mParameterMap.get("desc").toString().trim());

				paramerMap.put("sitemid", BConstant.mParameterMap.get("sitemid"));
				paramerMap.put("mid", BConstant.mParameterMap.get("mid"));
				paramerMap.put("productId", BConstant.mParameterMap.get("productId"));
				paramerMap.put("ip", BUtility.getClientIp(mPaymentActivity));

				paramerMap.put("gps", BUtility.getGpsInfo(mPaymentActivity));
				paramerMap.put("phone", BUtility.getPhoneNo(mPaymentActivity));
				paramerMap.put("imsi", BUtility.getImsi(mPaymentActivity));
				paramerMap.put("operator", BUtility.checkSIMType(mPaymentActivity));
				JSONObject jsonObject;
				try {
					// extra request parameters passed from the page override the defaults
					if (!TextUtils.isEmpty(params)) {
						jsonObject = new JSONObject(params);
						Iterator<String> it = jsonObject.keys();
						while (it.hasNext()) {
							String key = it.next();
							// Each page value is stored as its toString text, so a number 5
							// becomes "5" and a nested object becomes its JSON text.
							paramerMap.put(key, jsonObject.get(key).toString());
						}
					}
					requestMap.put("paramerMap", paramerMap);
					// The constructor shows the progress dialog before execute; the empty array is
					// passed because doInBackground reads requestMap, not its arguments.
					new SystemRequestTask(isShowProgress, requestMap).execute(new HashMap[] {});
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed params JSON ends here: the fail callback gets the fixed failure
					// message and no request is sent.
					mPaymentActivity.getWebView().loadUrl("javascript:" + failCallback + "('请求失败!')");
				}
			}
		});
	}

	@Override
	public void success(LanveriaPayResultCodes code, final String result) {
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Posted so PaymentActivity.onSuccess runs on the handler thread, reported with
				// STATUS_SUCCESS and the given result.
				mPaymentActivity.onSuccess(LanveriaPayResultCodes.STATUS_SUCCESS, result);
			}
		});
	}

	@Override
	public void fail(LanveriaPayResultCodes code, final String result) {
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Same pattern as success, reported to onFailure with STATUS_FAILURE.
				mPaymentActivity.onFailure(LanveriaPayResultCodes.STATUS_FAILURE, result);
			}
		});
	}

	@Override
	public String getLanguage(String callBack) {
		// Returns only the language code of the default locale, such as en, with no country part.
		return Locale.getDefault().getLanguage();
	}

	@Override
	public void savePreference(final String key, final String value) {
		this.mHandler.post(new Runnable() {

			@Override
			public void run() {
				// Empty keys or values are skipped, so an empty string is never stored;
				// getPreference returns empty for both missing and skipped keys.
				if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
					SharedPreferences sharePreferences = mPaymentActivity.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE);
					if (sharePreferences != null) {
						SharedPreferences.Editor editor = sharePreferences.edit();
						editor.putString(key, value);
						// commit writes synchronously, so the value is persisted before the
						// Runnable returns.
						editor.commit();
					}
				}
			}
		});
	}

	@Override
	public String getPreference(String key) {
		String value = "";
		if (!TextUtils.isEmpty(key)) {
			SharedPreferences sharePreferences = mPaymentActivity.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE);
			if (sharePreferences != null) {
				// A key that was never saved yields an empty string.
				value = sharePreferences.getString(key, "");
			}
		}
		return value;

	}

	@Override
	public boolean isWifi() {
		return BUtility.isWifi(mPaymentActivity);
	}

	@Override
	public boolean isTelecomPhoneSIM() {
		boolean isTelecomPhoneSIM = false;
		String operator = BUtility.getImsi(mPaymentActivity);
		BDebug.d("isTelecomPhoneSIM -- 1", operator + " -----  ");
		// True only when the IMSI text starts with 46003; a null IMSI gives false.
		if (operator != null && operator.startsWith("46003")) {
			isTelecomPhoneSIM = true;
		}
		return isTelecomPhoneSIM;
	}

	@Override
	public boolean isUnicomPhoneSIM() {
		boolean isUnicomPhoneSIM = false;
		String operator = BUtility.getImsi(mPaymentActivity);
		BDebug.d("isUnicomPhoneSIM -- 1", operator + " -----  ");
		// Same check as isTelecomPhoneSIM with the prefix 46001.
		if (operator != null && operator.startsWith("46001")) {
			isUnicomPhoneSIM = true;
		}
		return isUnicomPhoneSIM;
	}

	@Override
	public boolean isMobilePhoneSIM() {
		boolean isMobilePhoneSIM = false;
		String operator = BUtility.getImsi(mPaymentActivity);
		BDebug.d("isMobilePhoneSIM -- 1", operator + " -----  ");
		// Matches either of two prefixes, 46000 or 46002.
		if (operator != null && (operator.startsWith("46000") || operator.startsWith("46002"))) {
			isMobilePhoneSIM = true;
		}
		return isMobilePhoneSIM;
	}

	@Override
	public boolean isSimExsits() {
		boolean isSimExsits = false;
		try {
			isSimExsits = BUtility.isSimExsits(mPaymentActivity);
		} catch (Exception e) {
			// Any exception from the SIM check is printed and reported as no SIM present.
			e.printStackTrace();
		}
		return isSimExsits;

	}

	@Override
	public void hideTitleBar() {
		BDebug.d("hideTitleBar", " hideTitleBar");
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPaymentActivity.hideTitleBar();
			}
		});
	}

	@Override
	public void clearCache() {
		this.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Passing true also clears the WebView's disk cache, not only its memory cache.
				mPaymentActivity.getWebView().clearCache(true);
			}
		});
	}

	@Override
	public void initPayConfig(final String jsonConfig) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				BConstant.initPayConfig(mPaymentActivity, jsonConfig);
			}
		});
	}

	/**
	 * Runs one HTTP request on a background thread and delivers its outcome to the page callbacks;
	 * a new instance is needed per request since an AsyncTask executes only once.
	 */
	class SystemRequestTask extends AsyncTask<HashMap<String, Object>, Integer, HashMap<String, Object>> {
		private boolean isShowProgress;
		private HashMap<String, Object> requestMap;

		public SystemRequestTask(boolean isShowProgress, HashMap<String, Object> requestMap) {
			this.isShowProgress = isShowProgress;
			this.requestMap = requestMap;
			if (isShowProgress) {
				// Shown in the constructor, which runs where the task is created, so the dialog
				// appears before the background work starts.
				BProgressDialogUtil.showDialog(mPaymentActivity, null, BConstant.getLoadingAlert(mPaymentActivity, "loadalert"));
			}
		}

		@Override
		protected HashMap<String, Object> doInBackground(HashMap<String, Object>... params) {
			String url = (String) requestMap.get("reqUrl");
			HashMap<String, Object> resultMap;
			// Any method other than get, after trimming, is sent as a POST.
			if ("get".equals(((String) requestMap.get("reqMethod")).trim())) {
				resultMap = BHttpRequest.requestNewGet(mPaymentActivity, url, (HashMap<String, Object>) requestMap.get("paramerMap"));
			} else {
				resultMap = BHttpRequest.requestPost(mPaymentActivity, url, (HashMap<String, Object>) requestMap.get("paramerMap"));
			}
			return resultMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> resultMap) {
			super.onPostExecute(resultMap);
			// The dialog is closed even when the task was cancelled or the dialog was never shown.
			BProgressDialogUtil.closeDialog(mPaymentActivity);
			if (!isCancelled()) {
				int code = (Integer) resultMap.get("code");
				BDebug.d("onPostExecute ", resultMap.get("result").toString() + "   " + code);
				// Any status other than 200 sends the fixed failure message to the callbackf
				// function.
				if (code != 200) {
					mPaymentActivity.getWebView().loadUrl("javascript:" + requestMap.get("callbackf") + "('请求失败!')");
				} else {
					// The result text is inserted unquoted, so it must be a valid JavaScript
					// expression; a body {"ok":1} with callback done becomes done({"ok":1}).
					mPaymentActivity.getWebView().loadUrl("javascript:" + requestMap.get("callbacks").toString() + "(" + resultMap.get("result").toString() + ")");
				}
			}
		}
	}
}
