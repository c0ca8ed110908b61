/*
 * Keeps a static name-to-unit registry and routes string events with Bundle parameters to the
 * registered unit. Units register with registUnit. requestUnit looks up the name and calls the
 * unit's request, optionally with a listener for replies. Unknown names resolve to a no-op unit,
 * so requests to them return 0 rather than failing.
 */
package com.lanveria.interfaces;

import android.os.Bundle;

import java.util.HashMap;

/**
 * 模组接口。
 * 
 */
public class Module {

	/**
	 * A callback a unit can use to answer a request with an event name and parameters.
	 */
	public interface ModuleListener {
		public void onResponsed(final String event, final Bundle params);
	}

	public interface ModuleUnit {
		public String getName();

		public void setListener(final ModuleListener listener);

		public int request(final String event, final Bundle params);

		public int request(final String event, final Bundle params, final ModuleListener listener);
	}

	/**
	 * Null-object unit: it ignores listeners and returns 0 for every request.
	 */
	private static ModuleUnit mNoneModule = new ModuleUnit() {

		@Override
		public String getName() {
			return "NoneModule";
		}

		@Override
		public void setListener(final ModuleListener listener) {
		}

		@Override
		public int request(final String event, final Bundle params) {
			return 0;
		}

		@Override
		public int request(final String event, final Bundle params, final ModuleListener listener) {
			return 0;
		}

	};
	private static HashMap<String, ModuleUnit> sModules = new HashMap<String, ModuleUnit>();

	public static void registUnit(final String name, final ModuleUnit module) {
		// Registering a name again replaces the earlier unit.
		sModules.put(name, module);
	}

	public static ModuleUnit getUnit(final String name) {
		ModuleUnit unit = sModules.get(name);
		if (unit == null)
			unit = mNoneModule;
		return unit;
	}

	/**
	 * 请求模块操作
	 * 
	 * @param module
	 *            模块
	 * @param evt
	 *            执行事件
	 * @param params
	 *            额外参数
	 * @return 模块的处理结果
	 */

	public static int requestUnit(final String module, final String evt, final Bundle params) {
		final ModuleUnit unit = getUnit(module);
		// The result is whatever the unit returns; EntryBaseUnit, for example, returns 1 for a
		// handled event and 0 otherwise.
		return unit.request(evt, params);
	}

	public static int requestUnit(final String module, final String evt, final Bundle params, final ModuleListener listener) {
		final ModuleUnit unit = getUnit(module);
		return unit.request(evt, params, listener);
	}

}
