/*
 * Uses Robolectric to check that starting AppGame publishes the shared activity and registers its
 * units. It also checks that each lifecycle step fires its HandMachine event to listeners added
 * after setup.
 */
package com.lanveria.made;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.interfaces.Entry;
import com.lanveria.module.guest.Guset;
import com.lanveria.module.wifi.Server;
import com.lanveria.net.NetModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppGameTest {

	@Test
	public void startRegistersUnitsAndLifecycleReachesListeners() {
		final List<String> seen = new ArrayList<String>();
		ActivityController<AppGame> game = Robolectric.buildActivity(AppGame.class).setup();
		// setup must publish the activity in AppActivity.mActivity, and destroy clears it again,
		// as the final assertions show.
		assertSame(game.get(), AppActivity.mActivity);
		assertSame(Guset.instance(), Entry.getUnit("Guest"));
		Bundle port = new Bundle();
		port.putInt("port", 0);
		assertEquals(Server.class, NetModule.newServer("Server", port).getClass());

		for (final int event : new int[] { 65513, 65515, 65517 }) {
			HandMachine.getHandMachine().addEventListener(event, new HandMachine.EventFunc() {
				@Override
				public void run(Object data) {
					// Records the event number and the Intent's onRequestCode extra, left empty
					// when the event carries no data.
					seen.add(event + ":" + (data == null ? "" : ((Intent) data).getIntExtra("onRequestCode", -1)));
				}
			});
		}
		game.pause().resume();
		// an activity result reaches the next resume with its codes
		game.pause();
		game.get().onActivityResult(7, Activity.RESULT_OK, null);
		game.resume().pause().stop().destroy();
		// Trace: pause gives 65513 and resume gives 65515 with no data. After onActivityResult(7),
		// the next resume carries code 7. Stop and destroy together add only 65517.
		assertEquals("[65513:, 65515:, 65513:, 65515:7, 65513:, 65517:]", seen.toString());
		assertNull(AppActivity.mActivity);
		// the closed game's listeners are gone; the next game registers its own
		Robolectric.buildActivity(AppGame.class).setup().pause();
		// The size stays 6 because destroying the first game dropped these listeners, so the
		// second game's pause reaches none of them.
		assertEquals(6, seen.size());
	}
}
