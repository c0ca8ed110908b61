/*
 * Stand-in for the pay server (the pay host): a JDK HttpServer on 127.0.0.1 at an ephemeral port.
 * Under host() it serves "config" (the pay-method list of stubs/payserver/config.json), "order"
 * (records an unpaid order and answers it), "history/transactions" (the recorded orders of a
 * sitemid, by page from 1 and count) and "stat" (records the posted statistics).
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayServer {

	public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> stats = new ArrayList<Map<String, String>>();
	private HttpServer mServer;

	public PayServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body;
				int code = 200;
				try {
					body = answer(exchange.getRequestURI().getPath(), params(exchange));
				} catch (Exception e) {
					code = 500;
					body = "" + e;
				}
				if (body == null) {
					code = 404;
					body = "";
				}
				byte[] bytes = body.getBytes("UTF-8");
				exchange.sendResponseHeaders(code, bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		mServer.start();
	}

	public String host() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void stop() {
		mServer.stop(0);
	}

	private synchronized String answer(String path, Map<String, String> params) throws Exception {
		if (path.equals("/config")) {
			return new String(Files.readAllBytes(Paths.get("stubs/payserver/config.json")), "UTF-8");
		} else if (path.equals("/order")) {
			params.put("orderId", "" + (orders.size() + 1));
			params.put("status", "unpaid");
			orders.add(params);
			return new JSONObject(params).toString();
		} else if (path.equals("/history/transactions")) {
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> order : orders) {
				if (order.get("sitemid") != null && order.get("sitemid").equals(params.get("sitemid"))) {
					list.add(order);
				}
			}
			int count = Integer.parseInt(params.get("count"));
			int from = Math.min((Integer.parseInt(params.get("page")) - 1) * count, list.size());
			JSONArray array = new JSONArray();
			for (Map<String, String> order : list.subList(from, Math.min(from + count, list.size()))) {
				array.put(new JSONObject(order));
			}
			return new JSONObject().put("total", list.size()).put("list", array).toString();
		} else if (path.equals("/stat")) {
			stats.add(params);
			return "{\"ret\":0}";
		}
		return null;
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		String body = bytes.toString("UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				params.put(URLDecoder.decode(part.substring(0, i), "UTF-8"), URLDecoder.decode(part.substring(i + 1), "UTF-8"));
			}
		}
		return params;
	}
}
