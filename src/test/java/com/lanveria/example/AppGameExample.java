package com.lanveria.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanveria.made.AppGame;

import engine.LuaEngine;
import payserver.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as the host does, then plays the Lua script's part: it asks for the
 * transaction history (event 189) and prints what reaches Lua.
 */
@RunWith(RobolectricTestRunner.class)
public class AppGameExample {

	@Test
	public void run() throws Exception {
		PayServer server = new PayServer();
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		game.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE).edit().putString("payNewHost", server.host()).commit();

		LuaEngine.instance().postEvent(189, "{\"appid\":\"1\",\"sid\":\"2\",\"sitemid\":\"42\",\"imsi\":\"\",\"count\":10,\"page\":1}");
		shadowOf(Looper.getMainLooper()).idle();
		LuaEngine.instance().waitIdle();

		System.out.println("Lua calls: " + LuaEngine.instance().getCalls());
		System.out.println("TongyiSelHistory table: " + LuaEngine.instance().getTable("TongyiSelHistory"));
		server.stop();
	}
}
