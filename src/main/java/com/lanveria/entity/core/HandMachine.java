/*
 * Keeps a process-wide map from event number to listener lists, bound to the main looper. Adding
 * and removing listeners lock the instance. handleMessage copies the list under the same lock, so
 * listeners run unlocked.
 */
package com.lanveria.entity.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 事件分发：按消息号把消息交给注册的监听，在主线程上运行。
 */
public class HandMachine extends Handler {

	public interface EventFunc {
		public void run(Object data);
	}

	private static HandMachine mInstance = null;
	/**
	 * A list is created on the first add for its event; removals can leave an empty list, which
	 * dispatch just loops over.
	 */
	private HashMap<Integer, ArrayList<EventFunc>> mListeners = new HashMap<Integer, ArrayList<EventFunc>>();

	private HandMachine() {
		super(Looper.getMainLooper());
	}

	public static synchronized HandMachine getHandMachine() {
		if (mInstance == null) {
			mInstance = new HandMachine();
		}
		return mInstance;
	}

	public synchronized void addEventListener(int event, EventFunc func) {
		ArrayList<EventFunc> list = mListeners.get(event);
		if (list == null) {
			list = new ArrayList<EventFunc>();
			mListeners.put(event, list);
		}
		// Duplicates are kept, so a listener added twice runs twice and needs two removals.
		list.add(func);
	}

	public synchronized void removeEventListener(int event, EventFunc func) {
		ArrayList<EventFunc> list = mListeners.get(event);
		if (list != null) {
			list.remove(func);
		}
	}

	/**
	 * 游戏关闭时清除，下次启动的游戏重新注册
	 */
	public synchronized void clearEventListeners() {
		mListeners.clear();
	}

	@Override
	public void handleMessage(Message msg) {
		ArrayList<EventFunc> list;
		synchronized (this) {
			list = mListeners.get(msg.what);
			if (list == null) {
				return;
			}
			// a listener may remove itself while running
			list = new ArrayList<EventFunc>(list);
		}
		for (EventFunc func : list) {
			func.run(msg.obj);
		}
	}
}
