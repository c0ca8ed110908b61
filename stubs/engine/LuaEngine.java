/*
 * Stand-in for the game engine's Lua side (the native engine that runs the Lua scripts is a host
 * program and is not part of this project). It keeps each Lua table as a map, records the name of
 * each Lua function called, runs queued Runnables in order on one engine thread, and posts the
 * events that Lua sends (id and JSON text) to HandMachine.
 */
package engine;

import com.lanveria.entity.core.HandMachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class LuaEngine {

	private static LuaEngine mInstance = null;
	private final HashMap<String, HashMap<String, Object>> mTables = new HashMap<String, HashMap<String, Object>>();
	private final ArrayList<String> mCalls = new ArrayList<String>();
	private final ExecutorService mThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "lua-engine");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized LuaEngine instance() {
		if (mInstance == null) {
			mInstance = new LuaEngine();
		}
		return mInstance;
	}

	public synchronized void setField(String table, String key, Object value) {
		HashMap<String, Object> t = mTables.get(table);
		if (t == null) {
			t = new HashMap<String, Object>();
			mTables.put(table, t);
		}
		t.put(key, value);
	}

	public synchronized Map<String, Object> getTable(String table) {
		HashMap<String, Object> t = mTables.get(table);
		return t == null ? new HashMap<String, Object>() : new HashMap<String, Object>(t);
	}

	public synchronized void call(String function) {
		mCalls.add(function);
	}

	public synchronized List<String> getCalls() {
		return new ArrayList<String>(mCalls);
	}

	public void queue(Runnable r) {
		mThread.execute(r);
	}

	/**
	 * Waits until every Runnable queued before this call has run.
	 */
	public void waitIdle() throws Exception {
		mThread.submit(new Runnable() {
			@Override
			public void run() {
			}
		}).get(10, TimeUnit.SECONDS);
	}

	/**
	 * An event that the Lua script sends to Java, handled on the main thread.
	 */
	public void postEvent(int id, String json) {
		HandMachine.getHandMachine().obtainMessage(id, json).sendToTarget();
	}
}
