/*
 * Stand-in for the Sina Weibo SDK's error of a sign-on or an API request.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {

	public WeiboException(String message) {
		super(message);
	}
}
