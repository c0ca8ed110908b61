/*
 * Tests units reached through Entry and Module: Guest login with its device id fallback, GzFile
 * download from a local HTTP server, and Xml2Json conversion. The listeners built by rec add one
 * line per response to a shared queue. Each assert takes the next line, so it checks both what
 * arrived and in what order.
 */
package com.lanveria.module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.lanveria.entity.common.Xml2Json;
import com.lanveria.interfaces.Entry;
import com.lanveria.interfaces.Module;
import com.lanveria.made.AppGame;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class EntryModuleUnitsTest {
	/**
	 * JUnit makes a new instance for each test, so each test starts with a freshly set up AppGame.
	 */
	AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
	LinkedBlockingQueue<Object> q = new LinkedBlockingQueue<Object>();
	Context app = RuntimeEnvironment.getApplication();

	Module.ModuleListener rec(final String who) {
		return new Module.ModuleListener() {
			public void onResponsed(String event, Bundle data) {
				// Each line holds the listener tag, the event, and then the bundle's result string
				// or null.
				q.add(who + " " + event + " " + (data == null ? null : data.getString("result")));
			}
		};
	}

	@Test
	public void guestLogin() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
		Entry.getUnit("Guest").setListener(new Entry.EntryListener() {
			public void onLoginSuccessed(Bundle d) { q.add(d.getString("name") + " " + d.getString("imei")); }
			public void onLoginFailed(Bundle d) {}
			public void onLoginCanceled() {}
			public void onShareSuccessed(Bundle d) {}
			public void onShareFailed(Bundle d) {}
		});
		Entry.getUnit("Guest").login(new Bundle());
		// poll does not wait, so the login result must arrive before login returns. The device id
		// is reported as imei.
		assertEquals(Build.MODEL + " 860001", q.poll());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress("0a:0b:0c:0d:0e:0f");
		// With no device id, login falls back to the Wi-Fi MAC address as imei.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// requestUnit on a known unit returns 1 and reaches the same listener.
		assertEquals(1, Module.requestUnit("Guest", "login", new Bundle()));
		assertEquals(Build.MODEL + " 0a:0b:0c:0d:0e:0f", q.poll());
		assertEquals("NoneEntry", Entry.getUnit("Nobody").getName());
		// An unknown name gets a NoneEntry placeholder, and requestUnit on it returns 0.
		assertEquals(0, Module.requestUnit("Nobody", "login", new Bundle()));
	}

	@Test
	public void gzDownload() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// Gzips the body only for paths ending in .gz, so a.xml is served as plain XML.
				OutputStream out = ex.getRequestURI().getPath().endsWith(".gz") ? new GZIPOutputStream(bytes) : bytes;
				out.write("<list v=\"2\">\n  <item>a</item>\n  <item>b</item>\n</list>\n".getBytes("UTF-8"));
				out.close();
				ex.sendResponseHeaders(200, bytes.size());
				ex.getResponseBody().write(bytes.toByteArray());
				ex.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			Module.getUnit("GzFile").setListener(rec("module"));
			for (String file : new String[] { "a.gz", "a.xml", "::" }) {
				Bundle b = new Bundle();
				// "::" is sent as it is, giving a URL that cannot be fetched.
				b.putString("url", file.equals("::") ? file : base + file);
				assertEquals(1, Module.requestUnit("GzFile", "download", b, rec("call")));
				// Only the gzipped file yields a result, converted to JSON. The plain file and the
				// bad URL both give null.
				String result = file.equals("a.gz") ? "{\"list\":{\"v\":\"2\",\"item\":[\"a\",\"b\"]}}" : null;
				// The per-call listener hears first, then the listener set on the unit. Each poll
				// waits up to 10 s.
				assertEquals("call download " + result, q.poll(10, TimeUnit.SECONDS));
				assertEquals("module download " + result, q.poll(10, TimeUnit.SECONDS));
			}
			// An action the unit does not know returns 0.
			assertEquals(0, Module.requestUnit("GzFile", "upload", new Bundle(), rec("call")));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void xml2JsonRules() throws Exception {
		// Attributes become keys, repeated elements become an array, and an element with both
		// attributes and text gets a content key. An empty element gives "". Text is trimmed and
		// entities are decoded, and whitespace between elements is dropped.
		assertEquals("{\"r\":{\"a\":\"1\",\"i\":[\"x\",{\"k\":\"2\",\"content\":\"y\"}],\"e\":\"\",\"t\":\"z &\"}}",
				Xml2Json.convert("<r a=\"1\"> <i>x</i><i k=\"2\">y</i><e/><t> z &amp; </t></r>").toString());
	}
}
