/*
 * Runs a login through the Matrix SDK's ContainerActivity and reports the result to one
 * Entry.EntryListener. init must run first: it stores the activity used as context, starts Matrix
 * and registers Matrix.destroy on event 65517. login opens the normal login screen, or the
 * account-switch screen when uninstall has set mIsLogout and a code is still held. Both screens
 * return through parseAuthorizationCode and loginResponse, which turn the code into success,
 * cancel or failure. The single instance keeps the last code and keys between calls.
 */
package com.lanveria.thirdpart.qihoo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.interfaces.Entry;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Utility;
import com.lanveria.util.SimUtil;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.qihoopay.sdk.protocols.IDispatcherCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class Login360 extends Entry.EntryBaseUnit 
{
	private static Login360 mInstance = null;
	private static Activity mContext = null;

	private static String NAME = "Qihoo360";
	
	private String authorizationCode; 
	private static final String AUTH_CODE = "code";
	private String appkey;
	private String appSecret;
	private Bundle mResult;
	private boolean mIsLogout = false; 
	
	private Entry.EntryListener mListener;
	/**
	 * The instance is created on the first call and reused after that, so the code and the
	 * mIsLogout flag carry over from one login to the next.
	 */
	public static Login360 instance()
	{
		if(mInstance == null)
		{
			mInstance = new Login360();
		}
		return mInstance;
	}
	
	@Override
	public String getName()
	{
		return NAME;
	}
	@Override
	public void setListener( Entry.EntryListener listener )
	{
		mListener = listener;
	}
	
	@Override
	public void init()
	{

		super.init();
		HandMachine.getHandMachine().addEventListener( 65517, new HandMachine.EventFunc()
		{
			
			@Override
			public void run( Object data )
			{
				Matrix.destroy(AppActivity.mActivity);
			}
		} );

		mContext = AppActivity.mActivity;
		Matrix.init( mContext, false, new IDispatcherCallback()
		{
			@Override
			public void onFinished( String data )
			{
			}		
		} );
	}
	
	@Override
	public void login( Bundle data )
	{
		// Both SDK calls later replace this appKey with Matrix.getAppKey; only the secret, read
		// under the key "appScrect", is kept as passed.
		appkey = data.getString("appKey");
		appSecret = data.getString("appScrect");
		if(mIsLogout && authorizationCode!=null)
		{
			// true登录界面方向是否为横屏，默认为竖屏
			// false登录界面背景是否透明，默认为不透明
			mIsLogout = false;
			doSdkSwitchAccount(true, false);
		}
		else
		{
			// true登录界面方向是否为横屏，默认为竖屏
			// false登录界面背景是否透明，默认为不透明
			mIsLogout = false;
			doSdkLogin(true, false);
		}	
	}
	
	@Override
	public void logout()
	{
	}
	@Override
	public void uninstall()
	{
		// This only sets a flag: the next login uses the account-switch request if a code is still
		// held.
		mIsLogout = true;
	}
	@Override
	public void share( Bundle data )
	{
	}
	
	
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		appkey = Matrix.getAppKey(mContext);
		Intent intent = getLoginIntent(isLandScape, isBgTransparent, appkey, Matrix.getChannel());
		// The loading indicator is hidden right after the login screen is requested, without
		// waiting for its callback.
		Matrix.invokeActivity(mContext, intent, mLoginCallback);
		// 关掉等待框
		Utility.instance.hideLoading();
	}
	
	/**
	 * The request asks for an authorization code (response_type "code") and carries the device id,
	 * app version, key and channel.
	 */
	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent, String appKey, String appChannel) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);

		bundle.putString("response_type", AUTH_CODE);
		bundle.putString("app_imei", SimUtil.getDeviceId() );
		bundle.putString("app_version", Matrix.getAppVersionName(mContext));
		bundle.putString("app_key", appKey);
		bundle.putString("app_channel", appChannel);
		// 登录
		bundle.putInt("function_code", 1);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	protected void doSdkSwitchAccount(boolean isLandScape, boolean isBgTransparent) {
		appkey = Matrix.getAppKey(mContext);
		Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(mContext, intent, mAccountSwitchCallback);
	}
	
	/**
	 * Takes the same fields as the login request but reads the appkey field and sends function
	 * code 14.
	 */
	private Intent getSwitchAccountIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);

		bundle.putString("response_type", AUTH_CODE);
		bundle.putString("app_imei", SimUtil.getDeviceId());
		bundle.putString("app_version", Matrix.getAppVersionName(mContext));
		bundle.putString("app_key", appkey);
		bundle.putString("app_channel", Matrix.getChannel());
		// 切换账号
		bundle.putInt("function_code", 14);

		Intent intent = new Intent(mContext, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}

	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			authorizationCode = parseAuthorizationCode(data);
			loginResponse();
		}
	};
	
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			authorizationCode = parseAuthorizationCode(data);
			loginResponse();
		}
	};
	
	/**
	 * Returns "-1" for empty data, unparsable JSON or a non-zero error_code, and a missing
	 * error_code counts as 0. For {"error_code":0,"content":{"code":"abc"}} the result is "abc",
	 * and a missing code key gives an empty string.
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = "-1";
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.optInt("error_code");
				if (errCode == 0) {
					JSONObject content = json.optJSONObject("content");
					authorizationCode = content.optString(AUTH_CODE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return authorizationCode;
	}
	/**
	 * null is reported as failure and the "-1" sentinel as cancel; any other value, even empty,
	 * goes into mResult with appkey and appSecret for the listener.
	 */
	private void loginResponse()
	{
			// 失败
			if (authorizationCode == null)
			{
				onLoginFailed();
				return;
			}
			
			if ("-1" == authorizationCode)
			{
				onLoginCanceled();
			}
			else
			{

				mResult = new Bundle();
				mResult.putString("authorCode", authorizationCode);
				mResult.putString("appkey", appkey);
				mResult.putString("appsecret", appSecret);
				onLoginSuccessed();

			}		
	}
	
	/**
	 * Share outcomes are passed on with a null bundle, and nothing is sent when no listener is
	 * set.
	 */
	public void onSendFeedSuccessed()
	{
		if(mListener!=null)
		{
			mListener.onShareSuccessed( null );
		}
	}
	
	public void onSendFeedFailed()
	{
		if(mListener!=null)
		{
			mListener.onShareFailed( null );
		}
	}
	/**
	 * Each login outcome hides the loading indicator before it tells the listener.
	 */
	public void onLoginSuccessed()
	{
		//关掉等待框
		Utility.instance.hideLoading();
		if(mListener!=null)
		{
			mListener.onLoginSuccessed( mResult );
		}
	}
	
	public void onLoginFailed()
	{
		//关掉等待框
		Utility.instance.hideLoading();
		if(mListener!=null)
		{
			mListener.onLoginFailed( null );
		}
	}
	public void onLoginCanceled()
	{
		//关掉等待框
		Utility.instance.hideLoading();
		if(mListener!=null)
		{
			mListener.onLoginCanceled();
		}
	}

}
