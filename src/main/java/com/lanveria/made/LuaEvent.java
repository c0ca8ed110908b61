/*
 * Passes a sale-history result to Lua by queueing, on the engine thread, a write of
 * TongyiSelHistory.result and then a call to NativeEvent.onTongyiSelHistory.
 */
package com.lanveria.made;

/**
 * Java结果转给Lua
 */
public class LuaEvent {

	/**
	 * 交易记录（"0"为失败）转给Lua
	 */
	public static void callLuaTongyiSelHistory(final String result) {
		AppActivity.mActivity.queueInvoke(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("TongyiSelHistory", "result", result);
				AppActivity.call_lua("NativeEvent.onTongyiSelHistory");
			}
		});
	}
}
