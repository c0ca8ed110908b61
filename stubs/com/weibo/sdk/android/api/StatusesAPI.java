/*
 * Stand-in for the Sina Weibo SDK's statuses API. upload answers on a worker thread: for a valid
 * token it records "content|file" in uploads and completes; else onError.
 */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatusesAPI {

	public static final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
	private Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	public void upload(final String content, final String file, String lat, String lon, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (mToken == null || !mToken.isSessionValid()) {
					listener.onError(new WeiboException("invalid token"));
				} else {
					uploads.add(content + "|" + file);
					listener.onComplete("{\"id\":" + uploads.size() + "}");
				}
			}
		}).start();
	}
}
