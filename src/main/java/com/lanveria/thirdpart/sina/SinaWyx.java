/*
 * Signs a user in to Weibo by single sign-on, fetches the profile and can post a message with an
 * image. init must run before login, because it creates the handler that passes an activity
 * result, carried in an Intent on HandMachine event 65515, on to the SsoHandler. login registers
 * that handler, and every path out of an attempt removes it. A valid token leads to
 * requestUserInfo, which fills mResult before success is reported, and share later reuses the
 * stored accessToken.
 */
package com.lanveria.thirdpart.sina;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.interfaces.Entry;
import com.lanveria.made.AppGame;
import com.lanveria.made.Utility;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;
import com.weibo.sdk.android.sso.SsoHandler;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaWyx extends Entry.EntryBaseUnit
{
	private static SinaWyx mInstance = null;
    private static String mName = "Sina";
	
	private Weibo mWeibo;
    /**
     * Set by the last authorization and reused by requestUserInfo and share, so share needs a
     * login first.
     */
    private Oauth2AccessToken accessToken;
    private SsoHandler mSsoHandler;
    private Entry.EntryListener mListener;
    /**
     * Rebuilt on each login and passed to the listener on both success and failure.
     */
    private Bundle mResult; // 返回结果
    private HandMachine.EventFunc mActivityresultEvent;
    
    public static SinaWyx instance()
    {
        if(mInstance == null)
        {
            mInstance = new SinaWyx();
        }
        return mInstance;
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
		// The handler removes itself first, so one result is handled once. A null intent or null
		// extras drops the event; missing keys read as 0.
		mActivityresultEvent = new HandMachine.EventFunc()
		{

			@Override
			public void run( Object data )
			{
				removeListener();
				Intent intent = (Intent)data;
				int requestCode = -1;
				int resultCode = -1;
				try
				{
					requestCode = intent.getExtras().getInt("onRequestCode");
					resultCode = intent.getExtras().getInt("onResultCode");
				}
				catch(Exception ex)
				{
					return;
				}
				// Nothing is forwarded if no login has created the handler yet.
				if (mSsoHandler != null)
				{
					mSsoHandler.authorizeCallBack(requestCode, resultCode, intent);
				}
			}
		};
	}
    
	@Override
	public String getName()
	{
		return mName;
	}
	
    @Override
    public void login(Bundle arg)
    {
    	mResult = new Bundle();// 清空返回结果
    	String appKey = arg.getString("appKey");
    	String redirectUrl = arg.getString("redirectUrl");
        mWeibo = Weibo.getInstance( appKey, redirectUrl);
        mSsoHandler = new SsoHandler(AppGame.mActivity, mWeibo);
        // The handler is registered before authorize, so a result that arrives through event 65515
        // reaches the new handler.
        addListener();
        mSsoHandler.authorize(new AuthDialogListener());
    }
    
    @Override
    public void logout()
    {

    }
    
    @Override
    public void uninstall()
    {
        // Only WebView cookies are cleared; accessToken, mWeibo and mSsoHandler stay set.
        CookieSyncManager.createInstance(AppGame.mActivity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }
    
    private void addListener()
    {
    	HandMachine.getHandMachine().addEventListener( 65515, mActivityresultEvent );
    }
    
    private void removeListener()
    {
    	HandMachine.getHandMachine().removeEventListener( 65515, mActivityresultEvent );
    }
    
    private void requestUserInfo( String uid )
    {
    	UsersAPI user = new UsersAPI(accessToken);
		// uid must be a numeric string, because Long.parseLong throws otherwise.
		user.show(Long.parseLong(uid), new RequestListener()
		{
			
			@Override
			public void onIOException( IOException e )
			{
				System.out.println(e.toString());
				onLoginFailed();
			}
			
			@Override
			public void onError( WeiboException e )
			{
				System.out.println(e.toString());
				onLoginFailed();
			}
			
			@Override
			public void onComplete( String response )
			{
				try
				{
					// id is stored as sitemid and profile_image_url as pic. All four keys must be
					// present, since a JSONException is only printed and reports neither success
					// nor failure.
					JSONObject jsonResult = new JSONObject( response );
					mResult.putString( "name", jsonResult.getString( "name" ) );
					mResult.putString( "sitemid", jsonResult.getString( "id" ) );
					mResult.putString( "pic", jsonResult.getString( "profile_image_url" ) );
					mResult.putString( "gender", jsonResult.getString( "gender" ) );
					mResult.putString( "access_token", accessToken.getToken() );
					// 登录成功
					onLoginSuccessed();
				}
				catch( JSONException e )
				{
					e.printStackTrace();
				}
			}
		});
    }
	
	@Override
	public void share(Bundle bundle)
	{
		// message and url are joined with no separator. The image defaults to the bundled icon
		// resource unless feedUrl is given.
		final String message = bundle.getString( "message" ) + bundle.getString( "url" );
		String url = bundle.getString( "feedUrl" );
		String imagePath = "file:///android_res/drawable/icon.png";
		if(url!=null)
		{
			imagePath = url;
		}
		final String imgUrl = imagePath;
		Log.i("LANVERIA", "LANVERIA Test...Url1 = "+imagePath);
		// The upload runs in onThreadRun of a ThreadTask started on AppGame.mActivity; its result
		// reaches the listener through onSendFeedSuccessed or onSendFeedFailed.
		ThreadTask.start(AppGame.mActivity, "", false, new OnThreadTask()
		{
			
			@Override
			public void onThreadRun()
			{
		        StatusesAPI statues = new StatusesAPI(accessToken);
		        statues.upload(message, imgUrl, "", "", new RequestListener()
		        {
		            
		            @Override
		            public void onIOException( IOException e )
		            {
		                Log.i("LANVERIA", "LANVERIA Test............sina feed failed = "+e);
		                onSendFeedFailed();
		            }
		            
		            @Override
		            public void onError( WeiboException e )
		            {
		            	Log.i("LANVERIA", "LANVERIA Test............sina feed error = "+e);
		            	onSendFeedFailed();
		            }
		            
		            @Override
		            public void onComplete( String response )
		            {
		            	Log.i("LANVERIA", "LANVERIA Test............sina feed complete = "+response);
		            	onSendFeedSuccessed();
		            }
		        });
			}
			
			@Override
			public void onAfterUIRun()
			{

			}
			
			@Override
			public void onUIBackPressed()
			{

			}
		});
    }
	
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
    
    public void onLoginSuccessed()
    {
    	Utility.instance.hideLoading();
        if(mListener!=null)
        {
            mListener.onLoginSuccessed( mResult );
        }
    }
    
    /**
     * Passes the current mResult, which may be empty or partly filled, where Login360 passes null.
     */
    public void onLoginFailed()
    {
    	Utility.instance.hideLoading();
        if(mListener!=null)
        {
            mListener.onLoginFailed( mResult );
        }
    }
    
    /**
     * Unlike success and failure, cancel does not call hideLoading.
     */
    public void onLoginCanceled()
    {
        if(mListener!=null)
        {
            mListener.onLoginCanceled();
        }
    }
    
    class AuthDialogListener implements WeiboAuthListener
    {
        @Override
        public void onComplete(Bundle values) 
        {
        	// A response that carries "code" counts as failure; only the token fields lead on to
        	// the profile request.
        	removeListener();
            String code = values.getString("code");
            if (code != null) 
            {
            	onLoginFailed();
                return;
            }
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // User info is fetched only for a valid session, and any other token fails the login.
            // Success is reported after that request returns.
            if (accessToken.isSessionValid()) 
            {
                requestUserInfo( uid );
            }
            else
            {
            	onLoginFailed();
            }
        }

        @Override
        public void onError(WeiboDialogError e) 
        {
        	// Errors, exceptions and cancel all remove the event handler before they report, as
        	// onComplete does.
        	removeListener();
        	onLoginFailed();
        }

        @Override
        public void onCancel() 
        {
        	removeListener();
        	onLoginCanceled();
        }

        @Override
        public void onWeiboException(WeiboException e) 
        {
        	removeListener();
        	onLoginFailed();
        }
    }
}
