/*
 * Base activity that stores itself in a static field and turns pause, resume and destroy into
 * HandMachine events. Lua field writes, calls and queued work go to LuaEngine. An activity result
 * is held and delivered with the next resume event.
 */
package com.lanveria.made;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.lanveria.entity.core.HandMachine;

import engine.LuaEngine;

/**
 * 游戏主窗口：生命周期事件交给HandMachine，Lua调用交给引擎。
 */
public class AppActivity extends Activity {

	public static AppActivity mActivity = null;
	private Intent mResultIntent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		fireEvent(65513, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The held result is cleared before firing, so it reaches listeners once; a resume with no
		// result sends null.
		Intent data = mResultIntent;
		mResultIntent = null;
		fireEvent(65515, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The data is copied, or an empty Intent used, so the codes can be added; a second result
		// before a resume replaces the first.
		mResultIntent = data == null ? new Intent() : new Intent(data);
		mResultIntent.putExtra("onRequestCode", requestCode);
		mResultIntent.putExtra("onResultCode", resultCode);
	}

	@Override
	protected void onDestroy() {
		fireEvent(65517, null);
		HandMachine.getHandMachine().clearEventListeners();
		mActivity = null;
		super.onDestroy();
	}

	private void fireEvent(int event, Object data) {
		// dispatchMessage runs the listeners at once on the calling thread instead of posting
		// through the looper.
		HandMachine.getHandMachine().dispatchMessage(Message.obtain(null, event, data));
	}

	/**
	 * 在引擎线程上运行
	 */
	public void queueInvoke(Runnable runnable) {
		LuaEngine.instance().queue(runnable);
	}

	public static void dict_set_int(String table, String key, int value) {
		LuaEngine.instance().setField(table, key, value);
	}

	public static void dict_set_string(String table, String key, String value) {
		LuaEngine.instance().setField(table, key, value);
	}

	public static void call_lua(String function) {
		LuaEngine.instance().call(function);
	}
}
