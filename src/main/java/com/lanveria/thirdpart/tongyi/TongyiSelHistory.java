/*
 * Fetches a page of transaction history when event 189 delivers a JSON query, then hands the raw
 * response text to Lua. selHistoryList parses appid, sid, sitemid, imsi, count and page. It sends
 * them as parameters of a GET to the history/transactions path under the host returned for
 * "payNewHost". It then forwards the response body to LuaEvent.callLuaTongyiSelHistory.
 */
package com.lanveria.thirdpart.tongyi;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.LuaEvent;
import com.lanveria.made.Utility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BHttpRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TongyiSelHistory {

	public static TongyiSelHistory mInstance = null;

	public static TongyiSelHistory instance() {
		if (mInstance == null) {
			mInstance = new TongyiSelHistory();
		}
		return mInstance;
	}

	public void init() {
		HandMachine.getHandMachine().addEventListener(189, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				selHistoryList((String) data);
			}
		});
	}

	public void selHistoryList(String data) {
		System.out.println("selHistoryList--------------------------------");

		// Stays "0" unless the request reports code 200, so Lua receives "0" for any other status.
		String str_result="0";
		String appid, sid, sitemid, imsi;
		int count, page;
		HashMap<String, Object> params = new HashMap<String, Object>();
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			Utility.instance.showLoading(true);
			JSONObject jsonResult = new JSONObject(data);
			appid = jsonResult.getString("appid");
			sid = jsonResult.getString("sid");
			sitemid = jsonResult.getString("sitemid");
			imsi = jsonResult.getString("imsi");
			// In org.json, getInt also accepts numeric strings such as "10". A missing or
			// non-numeric count or page throws, which skips both the request and the Lua callback.
			count = jsonResult.getInt("count");
			page = jsonResult.getInt("page");

			params.put("appid", appid);
			params.put("sid", sid);
			params.put("sitemid", sitemid);
			params.put("imsi", imsi);
			params.put("count", count);
			params.put("page", page);

			String url = BConstant.getPayApiCnHost(AppActivity.mActivity, "payNewHost", null) + "history/transactions";

			map = BHttpRequest.requestNewGet(AppActivity.mActivity, url, params);
			// The request helper's map carries the HTTP status under "code" and the body under
			// "result", which is read only for status 200.
			int code = (Integer) map.get("code");
			System.out.println("code------" + code);
			if (code==200)
			{
				str_result = (String) map.get("result");
			}
			System.out.println("str_result------" + str_result);
			LuaEvent.callLuaTongyiSelHistory(str_result);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
