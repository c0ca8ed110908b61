/*
 * Stand-in for the Sina Weibo SDK's users API. show answers on a worker thread: the JSON text of
 * a user that a test's call to addUser registered, for a valid token; else onError.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.HashMap;

public class UsersAPI {

	private static final HashMap<Long, String> mUsers = new HashMap<Long, String>();
	private Oauth2AccessToken mToken;

	/** Registers a user (a test's call). */
	public static synchronized void addUser(long uid, String json) {
		mUsers.put(uid, json);
	}

	public UsersAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	public void show(final long uid, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String user;
				synchronized (UsersAPI.class) {
					user = mUsers.get(uid);
				}
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onError(new WeiboException("invalid token"));
				} else if (user == null) {
					listener.onError(new WeiboException("no user " + uid));
				} else {
					listener.onComplete(user);
				}
			}
		}).start();
	}
}
