/*
 * Exercises the game's third-party units under Robolectric. Each test builds the game activity as
 * a field, takes a unit from Entry by name and attaches a listener that turns every callback into
 * a queue entry. next() reads those entries, idling the main looper first and then waiting up to 5
 * s. Logins are driven by preset SDK answers (Matrix.answer, UsersAPI.addUser) or by feeding
 * activity results back to the game. Analytics units are checked through their recorded call
 * lists.
 */
package com.lanveria.thirdpart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.CookieManager;

import com.flurry.android.FlurryAgent;
import com.lanveria.interfaces.Entry;
import com.lanveria.made.AppGame;
import com.lanveria.thirdpart.flurry.Flurry;
import com.lanveria.thirdpart.umen.Umen;
import com.qihoopay.insdk.matrix.Matrix;
import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.api.UsersAPI;

import engine.LuaEngine;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SdkUnitsTest {
	/**
	 * Built in a field initializer, so each test method gets a fresh, set-up game, because JUnit
	 * creates a new instance per test.
	 */
	ActivityController<AppGame> game = Robolectric.buildActivity(AppGame.class).setup();
	ShadowActivity act = shadowOf((Activity) game.get());
	LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<Object>();

	Entry.EntryUnit unit(String name) {
		Entry.EntryUnit u = Entry.getUnit(name);
		u.setListener(new Entry.EntryListener() {
			// A successful login queues its data bundle. Every other outcome queues a fixed
			// string, so tests compare next() with that string directly.
			public void onLoginSuccessed(Bundle d) { q.add(d); }
			public void onLoginFailed(Bundle d) { q.add("failed"); }
			public void onLoginCanceled() { q.add("canceled"); }
			public void onShareSuccessed(Bundle d) { q.add("shared"); }
			public void onShareFailed(Bundle d) { q.add("shareFailed"); }
		});
		return u;
	}

	/**
	 * Returns null if nothing arrives within 5 s, so an assertEquals on the result fails rather
	 * than hanging.
	 */
	Object next() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		return q.poll(5, TimeUnit.SECONDS);
	}

	void post(int event) {
		LuaEngine.instance().postEvent(event, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Pairs consecutive arguments as key and value. An odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	Bundle bundle(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		return b;
	}

	/**
	 * Sets the one-shot answer that Matrix gives its next invokeActivity, logs in, and checks the
	 * started SDK screen's function_code before taking the result. A null answer makes Matrix
	 * reply with a cancel.
	 */
	Object login360(Entry.EntryUnit u, String answer, int functionCode) throws Exception {
		Matrix.answer(answer);
		u.login(bundle("appKey", "k", "appScrect", "s"));
		assertEquals(functionCode, act.getNextStartedActivity().getIntExtra("function_code", 0));
		return next();
	}

	@Test
	public void qihooLogin() throws Exception {
		Bundle b = (Bundle) login360(unit("Qihoo360"), "{\"error_code\":0,\"content\":{\"code\":\"C1\"}}", 1);
		// The auth code comes from the answer's content, the app key from Matrix.getAppKey, and
		// the secret from the login bundle.
		assertEquals("C1|360-app-key|s", b.getString("authorCode") + "|" + b.getString("appkey") + "|" + b.getString("appsecret"));
		game.pause().stop().destroy();
		assertFalse(Matrix.inited);
	}

	@Test
	public void qihooAnswerRules() throws Exception {
		Entry.EntryUnit u = unit("Qihoo360");
		// A nonzero error_code gives canceled. An answer with a code and no error_code counts as
		// success.
		assertEquals("canceled", login360(u, "{\"error_code\":5,\"content\":{\"code\":\"C\"}}", 1));
		assertEquals("C2", ((Bundle) login360(u, "{\"content\":{\"code\":\"C2\"}}", 1)).getString("authorCode"));
		// After uninstall, the next login starts the SDK with function_code 14 and the one after
		// with 1 again. Both get Matrix's cancel because no answer was set.
		u.uninstall();
		assertEquals("canceled", login360(u, null, 14));
		assertEquals("canceled", login360(u, null, 1));
	}

	@Test
	public void sinaLoginShareUninstall() throws Exception {
		// Registers user 42's profile so the lookup after login can fill name, pic and gender.
		UsersAPI.addUser(42, "{\"name\":\"N\",\"id\":\"42\",\"profile_image_url\":\"P\",\"gender\":\"m\"}");
		Entry.EntryUnit u = unit("Sina");
		u.login(bundle("appKey", "k", "redirectUrl", "r"));
		Intent req = act.getNextStartedActivityForResult().intent;
		act.receiveResult(req, Activity.RESULT_OK, new Intent().putExtras(bundle("access_token", "T", "expires_in", "600", "uid", "42")));
		// The pause and resume follow the result, as on return from the login screen, and the
		// listener is checked only after them.
		game.pause().resume();
		Bundle b = (Bundle) next();
		assertEquals("N 42 P m T", b.getString("name") + " " + b.getString("sitemid") + " " + b.getString("pic") + " " + b.getString("gender") + " " + b.getString("access_token"));
		u.share(bundle("message", "hi ", "url", "U"));
		assertEquals("shared", next());
		// The upload's content is the message and url joined with only the message's own trailing
		// space between them, and the file is the app icon resource.
		assertTrue(StatusesAPI.uploads.contains("hi U|file:///android_res/drawable/icon.png"));
		CookieManager.getInstance().setCookie("http://127.0.0.1/", "a=b");
		// uninstall must also clear the cookies that CookieManager holds.
		u.uninstall();
		assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1/"));
	}

	@Test
	public void sinaCancelAndError() throws Exception {
		Entry.EntryUnit u = unit("Sina");
		u.login(bundle("appKey", "k", "redirectUrl", "r"));
		act.receiveResult(act.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		game.pause().resume();
		assertEquals("canceled", next());
		u.login(bundle("appKey", "k", "redirectUrl", "r"));
		// A RESULT_OK that carries an error extra reports failed, not success.
		act.receiveResult(act.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("error", "e"));
		game.pause().resume();
		assertEquals("failed", next());
	}

	@Test
	public void umeng() {
		MobclickAgent.calls.clear();
		// The expected list shows that posting these two events adds no agent calls, while the
		// game's pause and resume forward to the Umeng agent.
		post(65515);
		game.pause();
		post(65513);
		game.resume();
		Umen.event("e");
		Umen.eventBegin("b");
		Umen.eventEnd("b");
		Umen.error("x");
		assertEquals(Arrays.asList("onPause", "onResume", "onEvent:e", "onEventBegin:b", "onEventEnd:b", "onError:x"), MobclickAgent.calls);
	}

	@Test
	public void flurry() {
		FlurryAgent.calls.clear();
		game.pause().resume().pause().stop().destroy();
		assertEquals("onEndSession", FlurryAgent.calls.get(0));
		assertTrue(FlurryAgent.calls.contains("onStartSession:" + AppGame.FlurryAppKey));
		FlurryAgent.calls.clear();
		Flurry.event("e");
		// Gender 0 maps to 1, gender 1 maps to 0, and gender 2 sets no gender. The trailing comma
		// shows that error passes an empty error class.
		Flurry.user("u", 0);
		Flurry.user("v", 1);
		Flurry.user("w", 2);
		Flurry.error("t", "x");
		assertEquals(Arrays.asList("onEvent:e", "setUserId:u", "setGender:1", "setUserId:v", "setGender:0", "setUserId:w", "onError:t,x,"), FlurryAgent.calls);
	}
}
