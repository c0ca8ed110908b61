/*
 * Forwards app lifecycle and custom analytics events to MobclickAgent using the app's activity.
 * init registers two HandMachine listeners, 65513 for pause and 65515 for resume. The shared
 * mIsPause flag lets each call through only when the state actually changes.
 */
package com.lanveria.thirdpart.umen;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.umeng.analytics.MobclickAgent;

public class Umen {
	/**
	 * Starts false, so a resume event before any pause is ignored, and repeated pause events
	 * report only the first until a resume arrives.
	 */
	private static boolean mIsPause = false;

	public static void init() {
		HandMachine.getHandMachine().addEventListener(65515, new HandMachine.EventFunc() {
			public void run(Object data) {
				if (mIsPause) {
					mIsPause = false;
					MobclickAgent.onResume(AppActivity.mActivity);
				}
			}
		});
		HandMachine.getHandMachine().addEventListener(65513, new HandMachine.EventFunc() {
			public void run(Object data) {
				if (!mIsPause) {
					mIsPause = true;
					MobclickAgent.onPause(AppActivity.mActivity);
				}
			}
		});
	}
	// 统计点击行为
	public static void event(String event_name) {
		// 参数event_name就是事件的ID的编号
		MobclickAgent.onEvent(AppActivity.mActivity, event_name);
	}
	
	// 统计阶段开始
	public static void eventBegin(String event_name) {
		MobclickAgent.onEventBegin(AppActivity.mActivity, event_name);
	}
	
	// 统计阶段结束
	public static void eventEnd(String event_name) {
		MobclickAgent.onEventEnd(AppActivity.mActivity, event_name);
	}
	
	// 自定义开发者的异常
	public static void error(String text) {
		MobclickAgent.onError(AppActivity.mActivity, text);
	}
}
