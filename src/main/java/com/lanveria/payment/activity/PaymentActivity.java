/*
 * Builds the pay page UI and hides its title bar when the extra "isSimple" is true. A pay result
 * becomes static fields on MainActivity plus a "reback" statistics event, and then the page
 * closes. The back button just closes the page and records no result.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanveria.payment.R;
import com.lanveria.payment.activity.web.SysProcessImpl;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;

/**
 * A web pay page: the page at extra "address" under a title bar, with SysProcessImpl as its
 * JavaScript interface. A result goes to MainActivity's callback and closes the page.
 */
public class PaymentActivity extends Activity implements LanveriaPayResultCallback {

	private WebView mWebView;
	private View mTitleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_web);
		mTitleBar = findViewById(R.id.web_title_id);
		findViewById(R.id.web_back_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getBooleanExtra("isSimple", false)) {
			hideTitleBar();
		}
		mWebView = (WebView) findViewById(R.id.web_view_id);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// The Handler is made here on the UI thread, so it is bound to the main looper; pages
		// reach the interface as the JavaScript object SysProcess.
		mWebView.addJavascriptInterface(new SysProcessImpl(this, new Handler()), "SysProcess");
		mWebView.loadUrl(getIntent().getStringExtra("address"));
	}

	public WebView getWebView() {
		return mWebView;
	}

	public void hideTitleBar() {
		mTitleBar.setVisibility(View.GONE);
	}

	@Override
	public void onSuccess(LanveriaPayResultCodes code, String result) {
		payResult(code, result, "1");
	}

	@Override
	public void onFailure(LanveriaPayResultCodes code, String result) {
		payResult(code, result, "2");
	}

	/**
	 * Success records ptype "1" and failure "2", replacing StatisticsManager's starting "0".
	 */
	private void payResult(LanveriaPayResultCodes code, String result, String ptype) {
		MainActivity.backCode = code;
		MainActivity.backResult = result;
		PayDataUtility.setPtype(ptype);
		// The event has empty pmode and orderId; it is only queued here, and a later sendPayData
		// sends it.
		PayDataUtility.addPayData("reback", "", "");
		finish();
	}
}
