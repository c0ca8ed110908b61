/*
 * Starts a payment when event 186 delivers a JSON string of order fields. init registers the
 * listener on HandMachine. tongyiPay parses the string and copies eleven of its fields into a map.
 * Unless flow is "1", it passes that map to LanveriaPayUtil.pay with the app's activity.
 */
package com.lanveria.thirdpart.tongyi;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.util.LanveriaPayUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TongyiPay {

	public static TongyiPay mInstance = null;

	/**
	 * Created on the first call; every later call returns the same instance.
	 */
	public static TongyiPay instance() {
		if (mInstance == null) {
			mInstance = new TongyiPay();
		}
		return mInstance;
	}

	public void init() {
		HandMachine.getHandMachine().addEventListener(186, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {
				tongyiPay((String) data);
			}
		});
	}

	public void tongyiPay(String data) {

		String amt, sid, appid,ptype,sitemid,desc,mid,flow,orientation,productId,payhost,unicomWoURL,channelId,telServer,payCnHost,gameVersion;
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// getString throws JSONException for any absent key, so all sixteen keys read below
			// must be present. One missing key aborts the call before the map is built, and no
			// payment starts.
			JSONObject jsonResult = new JSONObject(data);
			amt = jsonResult.getString("amt");
			sid = jsonResult.getString("sid");
			appid = jsonResult.getString("appid");
			ptype = jsonResult.getString("ptype");
			sitemid = jsonResult.getString("sitemid");
			desc = jsonResult.getString("desc");
			mid = jsonResult.getString("mid");
			flow = jsonResult.getString("flow");
			orientation = jsonResult.getString("orientation");
			productId = jsonResult.getString("productId");
			payhost = jsonResult.getString("payhost");
			unicomWoURL = jsonResult.getString("unicomWoURL");
			channelId = jsonResult.getString("channelId");
			telServer = jsonResult.getString("telServer");
			payCnHost = jsonResult.getString("payCnHost");
			gameVersion = jsonResult.getString("gameVersion");
			
			map.put("amt", amt);
			map.put("sid", sid);
			map.put("appid", appid);
			map.put("ptype", ptype);
			map.put("sitemid", sitemid);
			map.put("desc", desc);
			map.put("mid", mid);
			map.put("flow", flow);
			map.put("orientation", orientation);
			map.put("productId", productId);
			map.put("gameVersion", gameVersion);
			
			// The comparison is exact string equality, so "01" or " 1" still starts a payment, and
			// the pay callback argument is null.
			if(!flow.equals("1")){//flow 为 "1" 时不在此发起支付
				LanveriaPayUtil.pay(AppActivity.mActivity, map, null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
