/*
 * Drives the payment flow under Robolectric, from the game activity's pay call through the
 * MainActivity screen that call starts, checking its grid buttons, dialogs, SMS sending and web
 * pages against a local PayServer. setUp writes that server's host into the pay preferences before
 * each test. Results come back through the shared callback, which stores a text in got. Statistics
 * are read from the server's stats list, which is polled because entries arrive asynchronously.
 * Most helpers idle the main looper after a click so the work the click posts runs before the
 * assertions.
 */
package com.lanveria.payment.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lanveria.made.AppGame;
import com.lanveria.payment.R;
import com.lanveria.payment.activity.web.SysProcessImpl;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.LanveriaPayUtil;
import com.lanveria.payment.util.OneBondPay;

import billing.BillingSdk;
import payserver.PayServer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	private PayServer server;
	private AppGame game;
	private String host;
	/**
	 * Last result seen by cb: "success " plus the code name on success, "failure" on failure. It
	 * stays null until a callback fires, and JUnit creates a fresh test instance for each test
	 * method.
	 */
	private String got;
	/**
	 * Every pay call in this class uses this callback. It ignores the result text and keeps only
	 * the outcome and the success code.
	 */
	private final LanveriaPayResultCallback cb = new LanveriaPayResultCallback() {
		public void onSuccess(LanveriaPayResultCodes code, String result) {
			got = "success " + code;
		}

		public void onFailure(LanveriaPayResultCodes code, String result) {
			got = "failure";
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new PayServer();
		host = server.host();
		game = Robolectric.buildActivity(AppGame.class).setup().get();
		// Points the payment code at the local server through the payNewHost key. commit writes
		// synchronously, so the screen built later reads the new host.
		game.getSharedPreferences("pay_SharedPreferences", Context.MODE_PRIVATE).edit().putString("payNewHost", host).commit();
		// A ready SIM is the default here. The refusal test switches it to absent to check that
		// paySimple then skips its one-step dialog.
		shadowOf(tm()).setSimState(TelephonyManager.SIM_STATE_READY);
		// BillingSdk.instance() hands back one shared object whose paid flag keeps the last
		// setPaid value, so each test starts from unpaid.
		BillingSdk.instance().setPaid(false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private TelephonyManager tm() {
		return (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * Builds the order map the pay utility takes. appid, sid, amt and desc are the keys whose
	 * absence the refusal test checks, and amt decides the paySimple route there.
	 */
	private static HashMap<String, Object> order(String amt) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("appid", "a1");
		m.put("sid", "s1");
		m.put("sitemid", "u1");
		m.put("amt", amt);
		m.put("desc", "gold");
		m.put("flow", "2");
		return m;
	}

	/**
	 * Runs every task queued on the main looper, so clicks, dialogs and broadcasts have taken
	 * effect before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a view in the most recently shown dialog, flushes the looper and returns that dialog
	 * for inspection. If no dialog was shown, getLatestDialog gives null and the click throws
	 * NullPointerException.
	 */
	private static Dialog click(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(id).performClick();
		idle();
		return d;
	}

	/**
	 * Robolectric does not launch activities itself, so the screen exists only once it is built
	 * here from the intent the game started. A refused order starts no intent.
	 */
	private ActivityController<MainActivity> pay(HashMap<String, Object> order) {
		LanveriaPayUtil.pay(game, order, cb);
		return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	/**
	 * Clicks grid item i through a fresh item view that the adapter builds. The item's click
	 * handler starts that pay method.
	 */
	private static View button(Activity m, int i) {
		GridView g = (GridView) m.findViewById(R.id.gridView1);
		View b = g.getAdapter().getView(i, null, g).findViewById(R.id.item_imageView);
		b.performClick();
		idle();
		return b;
	}

	/**
	 * Closes through the close button and then OK in the confirmation dialog, which must leave the
	 * screen finishing. destroy then completes the lifecycle before the tests read got.
	 */
	private void close(ActivityController<MainActivity> c) {
		c.get().findViewById(R.id.main_close_id).performClick();
		click(R.id.dialog_ok_id);
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	/**
	 * Polls up to 500 times at 10 ms each, about 5 s, then returns the newest entry. If no entry
	 * arrives, get(-1) throws.
	 */
	private Map<String, String> stat() throws Exception {
		for (int i = 0; i < 500 && server.stats.isEmpty(); i++) {
			Thread.sleep(10);
		}
		return server.stats.get(server.stats.size() - 1);
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/**
	 * Idles the looper on each round so callbacks posted to the main thread can load their
	 * javascript: URL. It gives up after about 5 s and returns whatever URL was loaded last.
	 */
	private static String waitJs(ShadowWebView w, String prefix) throws Exception {
		for (int i = 0; i < 500 && !w.getLastLoadedUrl().startsWith(prefix); i++) {
			Thread.sleep(10);
			idle();
		}
		return w.getLastLoadedUrl();
	}

	@Test
	public void payScreenStartsEachPayMethodAndReportsOnClose() throws Exception {
		// Sets up four methods: two sdk entries (pmode 0 and 5) and two web entries. One web entry
		// has its own payUrl; the one without a payUrl makes the screen build host +
		// "pay?pmode=8".
		BConstant.initPayConfig(game, "[{payType:sdk,pmode:'0',isImgLocol:1,imageUrl:pay_sms},{payType:sdk,pmode:'5',isImgLocol:1,imageUrl:pay_sdk},"
				+ "{payType:web,pmode:'7',isImgLocol:1,imageUrl:pay_web,payUrl:'" + host + "page'},{payType:web,pmode:'8',isImgLocol:1,imageUrl:pay_web,showVaule:bank}]");
		ActivityController<MainActivity> c = pay(order("6"));
		MainActivity m = c.get();
		View root = m.getWindow().getDecorView();
		assertEquals("gold", text(root, R.id.main_xprice_id));
		assertEquals("6", text(root, R.id.main_zprice_id));
		assertEquals(4, ((GridView) m.findViewById(R.id.gridView1)).getAdapter().getCount());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// With no active network, the first button shows the no-network dialog and sends no SMS.
		// The saved NetworkInfo is restored afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		button(m, 0);
		assertEquals(m.getString(R.string.nonetwork), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_msg_id));
		assertNull(sms().getLastSentTextMessageParams());
		shadowOf(cm).setActiveNetworkInfo(net);

		// Item 0 sends an SMS to pay_sms_number. Item 1 hands one order to BillingSdk, which adds
		// it to its orders list.
		button(m, 0);
		assertEquals(m.getString(R.string.pay_sms_number), sms().getLastSentTextMessageParams().getDestinationAddress());
		int orders = BillingSdk.instance().orders.size();
		button(m, 1);
		assertEquals(orders + 1, BillingSdk.instance().orders.size());
		button(m, 2);
		// getNextStartedActivity removes each intent it returns, so the check after item 3 sees
		// only the intent item 3 started.
		Intent web = shadowOf(m).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(host + "page", web.getStringExtra("address"));
		button(m, 3);
		assertEquals(host + "pay?pmode=8", shadowOf(m).getNextStartedActivity().getStringExtra("address"));

		// BillingSdk answered unpaid because setUp reset the flag, so closing reports failure. The
		// statistics must list start, squareUI and reback in that order.
		close(c);
		assertEquals("failure", got);
		Map<String, String> s = stat();
		assertEquals("2", s.get("ptype"));
		assertTrue(s.get("events").matches(".*start.*squareUI.*reback.*"));
	}

	@Test
	public void paySimpleOkPaySendsSmsAndStatistics() throws Exception {
		// With a ready SIM and amount 6, paySimple shows the OneBondPay dialog instead of the
		// screen, and the dialog's OK button sends the SMS.
		LanveriaPayUtil.paySimple(game, order("6"), cb);
		Dialog d = click(R.id.onebond_ok_id);
		assertTrue(d instanceof OneBondPay);
		assertEquals("gold", text(d.getWindow().getDecorView(), R.id.onebond_desc_id));
		assertEquals("6", text(d.getWindow().getDecorView(), R.id.onebond_amt_id));
		ShadowSmsManager.TextSmsParams p = sms().getLastSentTextMessageParams();
		assertEquals(game.getString(R.string.pay_sms_number), p.getDestinationAddress());
		// The SMS sent-intent is a PendingIntent. Broadcasting its saved intent with RESULT_OK, as
		// the system does once a message is sent, makes the result receiver report success and
		// post statistics with ptype 1.
		Intent sent = shadowOf(p.getSentIntent()).getSavedIntent();
		game.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		idle();
		Map<String, String> s = stat();
		assertEquals("1", s.get("ptype"));
		assertTrue(s.get("events").matches(".*start.*reback.*"));
		assertEquals("success STATUS_SUCCESS", got);
	}

	@Test
	public void webPageCallsWork() throws Exception {
		// The assertions below expect the bridge to derive simType "2" and isUnicomPhoneSIM true
		// from this operator and subscriber id.
		shadowOf(tm()).setSimOperator("46001");
		shadowOf(tm()).setSubscriberId("460011234");
		ActivityController<MainActivity> c = pay(order("6"));
		// Without initPayConfig the screen uses its default list, whose third item opens host +
		// "pay?pmode=2" with the title bar shown.
		button(c.get(), 2);
		PaymentActivity p = Robolectric.buildActivity(PaymentActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
		ShadowWebView w = shadowOf(p.getWebView());
		assertEquals(host + "pay?pmode=2", w.getLastLoadedUrl());
		assertEquals(View.VISIBLE, p.findViewById(R.id.web_title_id).getVisibility());
		// This is the page's JavaScript bridge, registered as SysProcess. The test calls its
		// methods directly, as the page script would.
		SysProcessImpl js = (SysProcessImpl) w.getJavascriptInterface("SysProcess");

		JSONObject par = new JSONObject(js.getParameter("cb"));
		assertEquals(host, par.get("payUrl"));
		assertEquals("2", par.get("simType"));
		assertTrue(js.isSimExsits() && js.isUnicomPhoneSIM() && !js.isMobilePhoneSIM());
		// On success the bridge loads javascript:ok(...) with the server's reply, which echoes
		// productId. The server keeps the order together with the sitemid taken from the original
		// order map.
		js.requestPostOrder(host + "order", "{\"productId\":\"p9\"}", "ok", "no", false);
		assertTrue(waitJs(w, "javascript:ok(").contains("\"productId\":\"p9\""));
		assertEquals("u1", server.orders.get(0).get("sitemid"));
		// A missing path and a non-JSON body both end in the error callback named in the call,
		// with the same failure text.
		js.requestGet(host + "none", "", "ok", "no", false);
		assertEquals("javascript:no('请求失败!')", waitJs(w, "javascript:no("));
		js.requestGet(host + "order", "not json", "ok", "bad", false);
		assertEquals("javascript:bad('请求失败!')", waitJs(w, "javascript:bad("));
		js.finishOrder("7", "1");

		// Waits for the screen's own config preload to be stored, because a preload landing after
		// initPayConfig("[]") would overwrite that value.
		for (int i = 0; i < 500 && BUtility.getPayConfig(p).isEmpty(); i++) {
			Thread.sleep(10); // the screen's config preload ends first
		}
		js.savePreference("k", "v");
		js.initPayConfig("[]");
		idle();
		assertEquals("v", js.getPreference("k"));
		assertEquals("[]", BUtility.getPayConfig(p));
		// alert shows a dialog, and clicking its OK loads the named callback with 'ok'.
		js.alert("t", "m", "al");
		idle();
		click(R.id.dialog_ok_id);
		assertEquals("javascript:al('ok')", w.getLastLoadedUrl());
		js.clearCache();
		idle();
		assertTrue(w.wasClearCacheCalled() && w.didClearCacheIncludeDiskFiles());
		js.toast("hi", 0);
		assertEquals("hi", ShadowToast.getTextOfLatestToast());

		// openNoTitleWebWindow starts a second PaymentActivity that loads the given URL with its
		// title bar gone.
		js.openNoTitleWebWindow("n", host + "p2");
		idle();
		PaymentActivity p2 = Robolectric.buildActivity(PaymentActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(host + "p2", shadowOf(p2.getWebView()).getLastLoadedUrl());
		assertEquals(View.GONE, p2.findViewById(R.id.web_title_id).getVisibility());
		SysProcessImpl js2 = (SysProcessImpl) shadowOf(p2.getWebView()).getJavascriptInterface("SysProcess");
		// openSdkWindow("5") finishes the second page and leaves MainActivity.backCode, a static,
		// at STATUS_FAILURE.
		js2.openSdkWindow("5");
		idle();
		assertTrue(p2.isFinishing());
		assertEquals(LanveriaPayResultCodes.STATUS_FAILURE, MainActivity.backCode);

		// success finishes the first page. The screen then reports success on close even though
		// the sdk call before it failed, and the statistics carry two reback events.
		js.success(null, "done");
		idle();
		assertTrue(p.isFinishing());
		close(c);
		assertEquals("success STATUS_SUCCESS", got);
		assertTrue(stat().get("events").matches(".*createOrder.*finishOrder.*reback.*reback.*"));
	}

	@Test
	public void payRefusesIncompleteOrderAndPaySimpleRoutes() {
		// Removing any one required key makes pay show a toast and start nothing. Toasts are not
		// cleared within a test, so the count grows by one per key.
		String[] keys = { "appid", "sid", "amt", "desc" };
		for (int i = 0; i < keys.length; i++) {
			HashMap<String, Object> o = order("6");
			o.remove(keys[i]);
			LanveriaPayUtil.pay(game, o, cb);
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertNull(shadowOf(game).getNextStartedActivity());
		}
		// Amount 31 skips the dialog and opens the full screen. Amount 30.9 still shows the
		// dialog, and its other button opens the screen.
		LanveriaPayUtil.paySimple(game, order("31"), cb);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		LanveriaPayUtil.paySimple(game, order("30.9"), cb);
		click(R.id.onebond_other_id);
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		// reset clears the latest dialog, so the null check after the SIM is made absent sees only
		// what the new call shows.
		ShadowDialog.reset();
		shadowOf(tm()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		LanveriaPayUtil.paySimple(game, order("6"), cb);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(MainActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidPaymentAfterPaidOneFailsAndBackAsksFirst() {
		// With the flag set, item 1's BillingSdk call answers paid and closing reports success.
		BillingSdk.instance().setPaid(true);
		ActivityController<MainActivity> c = pay(order("6"));
		button(c.get(), 1);
		close(c);
		assertEquals("success STATUS_SUCCESS", got);

		BillingSdk.instance().setPaid(false);
		c = pay(order("6"));
		MainActivity m = c.get();
		// The first back press opens a confirmation that is cancelled, so the screen stays open.
		// The second back press is confirmed, which finishes the screen and reports failure
		// because the flag is false again.
		for (int ok : new int[] { R.id.dialog_cancel_id, R.id.dialog_ok_id }) {
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle();
			assertFalse(m.isFinishing());
			click(ok);
		}
		assertTrue(m.isFinishing());
		c.destroy();
		assertEquals("failure", got);
	}
}
