/*
 * Checks how the native side handles events posted from the Lua engine. A pay event opens the
 * payment screen and fills BConstant's parameter map, and a preload event stores the server's pay
 * config for later screens. A history event hands the server's body, or "0", to a Lua table, and
 * IapResponse calls become Lua tables plus a NativeEvent call. post idles the main looper and then
 * waits for the engine to go idle, so UI work and engine-side calls both finish before the
 * assertions.
 */
package com.lanveria.thirdpart.tongyi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.GridView;

import com.lanveria.interfaces.IapResponse;
import com.lanveria.made.AppGame;
import com.lanveria.payment.R;
import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.util.BConstant;

import engine.LuaEngine;
import payserver.PayServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayEventsTest {

	/**
	 * Every field a pay event carries; pay() sets each to its own name plus "1". The order
	 * matters: the parameter-map check reads the first 11 keys by index, with flow at index 7.
	 */
	private static final String[] KEYS = { "amt", "sid", "appid", "ptype", "sitemid", "desc", "mid", "flow",
			"orientation", "productId", "gameVersion", "payhost", "unicomWoURL", "channelId", "telServer", "payCnHost" };
	private final LuaEngine lua = LuaEngine.instance();

	private void post(int id, Object json) throws Exception {
		lua.postEvent(id, json.toString());
		shadowOf(Looper.getMainLooper()).idle();
		lua.waitIdle();
	}

	private static JSONObject pay(String flow) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : KEYS) {
			o.put(k, k + "1");
		}
		return o.put("flow", flow);
	}

	private static String lastCall() {
		List<String> calls = LuaEngine.instance().getCalls();
		return calls.get(calls.size() - 1);
	}

	@Test
	public void payEventOpensPaymentScreen() throws Exception {
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		post(186, pay("2"));
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		HashMap m = BConstant.mParameterMap;
		// Only the first 11 keys reach the map, and flow keeps the value "2" passed to pay().
		assertEquals(11, m.size());
		for (int i = 0; i < 11; i++) {
			assertEquals(i == 7 ? "2" : KEYS[i] + "1", m.get(KEYS[i]));
		}
		// Drains every started intent so the later null check sees only what the next two posts
		// start.
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
		// Neither flow "1" nor an order lacking telServer opens a screen.
		post(186, pay("1"));
		JSONObject missing = pay("2");
		missing.remove("telServer");
		post(186, missing);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void preloadEventGivesNextScreenTheServerMethods() throws Exception {
		PayServer server = new PayServer();
		try {
			AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
			SharedPreferences prefs = game.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE);
			prefs.edit().putString("payNewHost", server.host()).commit();
			post(187, "{\"appid\":\"1\",\"sid\":\"2\"}");
			// Waits up to 10 s (200 × 50 ms) for the preload to store payConfig.
			for (int i = 0; i < 200 && !prefs.contains("payConfig"); i++) {
				Thread.sleep(50);
			}
			// the screen's own preload then gets 404 and stores nothing
			prefs.edit().putString("payNewHost", server.host() + "none/").commit();
			post(186, pay("2"));
			Intent open = shadowOf(game).getNextStartedActivity();
			MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
			GridView grid = (GridView) main.findViewById(R.id.gridView1);
			// The three methods shown come from the config stored by the earlier preload.
			assertEquals(3, grid.getAdapter().getCount());
			assertEquals("卡类支付", ((PayModel) grid.getAdapter().getItem(1)).getShowVaule());
		} finally {
			server.stop();
		}
	}

	@Test
	public void historyEventHandsTheBodyOrZeroToLua() throws Exception {
		PayServer server = new PayServer();
		try {
			AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
			SharedPreferences prefs = game.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE);
			prefs.edit().putString("payNewHost", server.host()).commit();
			Map<String, String> order = new HashMap<String, String>();
			order.put("sitemid", "42");
			server.orders.add(order);
			String ask = "{\"appid\":\"1\",\"sid\":\"2\",\"sitemid\":\"42\",\"imsi\":\"\",\"count\":10,\"page\":1}";
			// A query for sitemid 42 puts the server's raw body into TongyiSelHistory.result and
			// calls NativeEvent.onTongyiSelHistory.
			post(189, ask);
			assertEquals("{\"total\":1,\"list\":[{\"sitemid\":\"42\"}]}", lua.getTable("TongyiSelHistory").get("result"));
			assertEquals("NativeEvent.onTongyiSelHistory", lastCall());
			// With the host pointed at a missing path the request fails, and the result becomes
			// "0".
			prefs.edit().putString("payNewHost", server.host() + "none/").commit();
			post(189, ask);
			assertEquals("0", lua.getTable("TongyiSelHistory").get("result"));
		} finally {
			server.stop();
		}
	}

	@Test
	public void payResultsReachLua() throws Exception {
		Robolectric.buildActivity(AppGame.class).setup();
		IapResponse.instance().savePayInfo(1, "order-a");
		// waitIdle lets the engine finish before the table is read. The two-argument savePayInfo
		// sets pstate and serialNumber, and the three-argument form also sets smsFlag.
		lua.waitIdle();
		assertEquals("NativeEvent.savaRecord", lastCall());
		Map<String, Object> record = lua.getTable("IAPResponseRecord");
		assertEquals(1, record.get("pstate"));
		assertEquals("order-a", record.get("serialNumber"));
		IapResponse.instance().savePayInfo(2, "order-b", 3);
		lua.waitIdle();
		record = lua.getTable("IAPResponseRecord");
		assertEquals("[2, order-b, 3]", "[" + record.get("pstate") + ", " + record.get("serialNumber") + ", " + record.get("smsFlag") + "]");
		// onPayResponse fills IAPResponseInfo with result, serialNumber and msg, in argument
		// order.
		IapResponse.instance().onPayResponse("ok", "order-c", "paid");
		lua.waitIdle();
		assertEquals("NativeEvent.onPayResponse", lastCall());
		Map<String, Object> info = lua.getTable("IAPResponseInfo");
		assertEquals("[ok, order-c, paid]", "[" + info.get("result") + ", " + info.get("serialNumber") + ", " + info.get("msg") + "]");
	}
}
