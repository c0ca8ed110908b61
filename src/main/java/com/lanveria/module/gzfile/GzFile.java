/*
 * Downloads a gzip-compressed XML document over HTTP on a background thread, converts it to JSON
 * with Xml2Json and reports the JSON text under the "result" key of a Bundle. init registers the
 * shared instance with Module under NAME so that requests can reach it. request handles only
 * "download" and reads the address from the "url" key of the param Bundle. postListener sends each
 * outcome to the per-call listener and to the one set through setListener, with a null Bundle when
 * the download fails.
 */
package com.lanveria.module.gzfile;

import android.os.Bundle;
import android.util.Log;

import com.lanveria.entity.common.Xml2Json;
import com.lanveria.interfaces.Module;
import com.lanveria.interfaces.Module.ModuleListener;
import com.lanveria.interfaces.Module.ModuleUnit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class GzFile implements ModuleUnit {

	public static String NAME = "GzFile";

	private static GzFile mInstance = null;
	private ModuleListener mListener;

	public static GzFile instance() {
		if (mInstance == null) {
			mInstance = new GzFile();
		}
		return mInstance;
	}

	public void init() {
		Module.registUnit(NAME, this);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public void setListener(ModuleListener listener) {
		mListener = listener;
	}

	@Override
	public int request(String request, Bundle param) {
		return request(request, param, null);
	}

	/**
	 * Returns 1 when the request name is "download" and 0 for any other name. A download that is
	 * started still counts as handled, even if it later fails.
	 */
	@Override
	public int request(String request, Bundle param, ModuleListener listener) {
		boolean handle = false;
		if (request.equals("download")) {
			download(param.getString("url"), listener);
			handle = true;
		}
		return handle ? 1 : 0;
	}

	public void download(final String surl, final ModuleListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					URL url = new URL(surl);
					HttpURLConnection urlConection = (HttpURLConnection) url.openConnection();
					// The 10 000 ms limit covers the connection step, and no read timeout is set.
					urlConection.setConnectTimeout(10 * 1000);
					urlConection.connect();
					is = urlConection.getInputStream();
					GZIPInputStream gzipInputStream = new GZIPInputStream(is);
					BufferedReader re = new BufferedReader(new InputStreamReader(gzipInputStream));
					StringBuilder sb = new StringBuilder();
					String line;
					// readLine drops line breaks, so the XML lines are joined with no separator
					// before they are converted.
					while((line = re.readLine()) != null){
						sb.append(line);
					}
					JSONObject xmlJSONObj = Xml2Json.convert(sb.toString());
					String result = xmlJSONObj.toString();
					
					Bundle bundle = new Bundle();
					bundle.putString("result", result);
					postListener(listener, "download", bundle);
					
				} catch(Exception e) {
					// Any failure, including a bad URL, stream data that is not gzip or a
					// conversion error, reaches the listeners as a null data Bundle under the
					// "download" name.
					postListener(listener, "download", null);
					Log.e("GetContentFromGZ", "", e);
				} finally {
					// Only the raw connection stream is closed here, and the gzip and reader
					// wrappers are left to the garbage collector.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * This runs on the download thread, so both listeners are called off the thread that made the
	 * request.
	 */
	void postListener(ModuleListener listener, String request,
			Bundle data) {
		if (listener != null) {
			listener.onResponsed(request, data);
		}
		if (mListener != null) {
			mListener.onResponsed(request, data);
		}
	}
}
