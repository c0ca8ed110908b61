/*
 * Stand-in for the Sina Weibo SDK's access token: valid while it has a token and its expiry time
 * (now + expires_in seconds) has not passed.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	private String mToken;
	private long mExpiresTime = 0;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		try {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
			mExpiresTime = 0;
		}
	}

	public String getToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return mToken != null && mToken.length() > 0 && System.currentTimeMillis() < mExpiresTime;
	}
}
