/*
 * Keeps a static name-to-unit registry for account and sharing units, plus the listener and unit
 * contracts they implement. A unit extending EntryBaseUnit registers itself through init under
 * getName(), both here and in Module. After that, string events passed to request are routed to
 * login, logout, uninstall or share. getUnit falls back to a do-nothing unit, so callers never
 * receive null.
 */
package com.lanveria.interfaces;

import android.os.Bundle;

import java.util.HashMap;

/**
 * 账号接口、分享接口。
 */
public class Entry {
	// 账号消息标记
	public static int HANDLER_ENTRY_LOGIN = 0xff00 | 1;
	/**
	 * These message codes share the high byte marked by HANDLER_ENTRY_MASK (0xff00), and the low
	 * byte tells login (0xff01), logout (0xff02) and share (0xff03) apart.
	 */
	public static int HANDLER_ENTRY_LOGOUT = 0xff00 | 2;
	public static int HANDLER_ENTRY_SHARE = 0xff00 | 3;
	public static int HANDLER_ENTRY_MASK = 0xff00;

	/**
	 * Callbacks for login and share outcomes, with details carried in a Bundle.
	 */
	public interface EntryListener {
		/**
		 * 账号登录成功
		 * 
		 * @param data
		 */
		public void onLoginSuccessed(final Bundle data);

		/**
		 * 账号登录失败
		 * 
		 * @param data
		 */
		public void onLoginFailed(final Bundle data);

		/**
		 * 登录取消
		 */
		public void onLoginCanceled();

		/**
		 * 分享成功
		 * 
		 * @param data
		 */
		public void onShareSuccessed(final Bundle data);

		/**
		 * 分享失败
		 * 
		 * @param data
		 */
		public void onShareFailed(final Bundle data);

	}

	/**
	 * Extends the generic module contract with account and share operations, so one object can be
	 * reached through both registries.
	 */
	public interface EntryUnit extends Module.ModuleUnit {

		/**
		 * 设置回调监听
		 * 
		 * @param listener
		 */
		public void setListener(final EntryListener listener);

		/**
		 * 登录
		 */
		public void login(final Bundle data);

		/**
		 * 注销登录
		 */
		public void logout();

		/**
		 * 卸载模块
		 */
		public void uninstall();

		/**
		 * 分享信息
		 * 
		 * @param data
		 *            分享参数
		 */
		public void share(final Bundle data);

		public String getName();

	}

	/**
	 * Default unit whose operations are all empty; a subclass overrides what it supports and calls
	 * init to register.
	 */
	public static class EntryBaseUnit implements EntryUnit {

		@Override
		public void login(final Bundle data) {
		}

		@Override
		public void logout() {
		}

		@Override
		public void uninstall() {

		}

		@Override
		public void share(final Bundle data) {

		}

		@Override
		public String getName() {
			// Returns null, so a subclass that doesn't override getName is registered by init
			// under the null key, which HashMap accepts.
			return null;
		}

		@Override
		public void setListener(final EntryListener listener) {

		}

		@Override
		public void setListener(final Module.ModuleListener listener) {
		}

		@Override
		public int request(final String event, final Bundle params) {

			// Maps event names to operations and returns 1 when the name is one of the four, 0
			// otherwise. params is passed only to login and share.
			if ("login".equals(event)) {
				login(params);
			} else if ("logout".equals(event)) {
				logout();
			} else if ("uninstall".equals(event)) {
				uninstall();
			} else if ("share".equals(event)) {
				share(params);
			} else {
				return 0;
			}
			return 1;
		}

		@Override
		public int request(final String event, final Bundle params, final Module.ModuleListener listener) {
			// The listener variant handles no event and always returns 0.
			return 0;
		}

		/**
		 * 初始化接口类，注册到Module和Entry。
		 */
		public void init() {
			// getName() is the key in both maps, so it must be overridden before init. A second
			// unit with the same name replaces the first in both.
			Module.registUnit(getName(), this);
			Entry.registUnit(getName(), this);
		}
	}

	/**
	 * Null-object fallback that getUnit returns for unknown names; every call is a no-op, and both
	 * request forms return 0.
	 */
	private static EntryUnit NoneEntry = new EntryUnit() {

		@Override
		public String getName() {
			return "NoneEntry";
		}

		@Override
		public void login(final Bundle data) {
		}

		@Override
		public void logout() {
		}

		@Override
		public void uninstall() {
		}

		@Override
		public void share(final Bundle data) {
		}

		@Override
		public void setListener(final EntryListener listener) {
		}

		@Override
		public void setListener(final Module.ModuleListener listener) {
		}

		@Override
		public int request(final String event, final Bundle params) {
			return 0;
		}

		@Override
		public int request(final String event, final Bundle params, final Module.ModuleListener listener) {
			return 0;
		}
	};

	private static HashMap<String, EntryUnit> mEntryMap = new HashMap<String, EntryUnit>();

	public static EntryUnit getUnit(final String name) {
		EntryUnit unit = mEntryMap.get(name);
		// Missing names, and names mapped to null, yield NoneEntry instead of null.
		if (unit == null) {
			unit = NoneEntry;
		}
		return unit;
	}

	public static void registUnit(final String name, final EntryUnit unit) {
		mEntryMap.put(name, unit);
	}
}
