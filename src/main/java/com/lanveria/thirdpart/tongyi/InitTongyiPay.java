/*
 * Preloads payment configuration when the host dispatches event 187 carrying a JSON string. init
 * registers the listener on HandMachine, and each event is parsed by initTongyiPay, which copies
 * appid and sid into a map for BPayConfigUtil.preLoadConfigInfo.
 */
package com.lanveria.thirdpart.tongyi;

import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.payment.util.BPayConfigUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InitTongyiPay {
	
	public static InitTongyiPay mInstance = null;
	
	/**
	 * Creates the single instance on the first call and returns that same object on every later
	 * call.
	 */
	public static InitTongyiPay instance(){
		if(mInstance == null){
			mInstance = new InitTongyiPay();
		}
		return mInstance;
	}
	
	public void init(){
		HandMachine.getHandMachine().addEventListener(187, new HandMachine.EventFunc() {
			@Override
			public void run(Object data) {				
			    initTongyiPay((String) data);
			}
		});
	}
	
	public void initTongyiPay(String data){

		String appid,sid;
		HashMap<String,String> map = new HashMap<String,String>();
		try {
			// A missing appid or sid, or malformed JSON, throws here, so nothing is preloaded and
			// only a stack trace is printed.
			JSONObject jsonResult = new JSONObject(data);
			appid = jsonResult.getString("appid");
			sid = jsonResult.getString("sid");
			map.put("appid", appid);
			map.put("sid", sid);
			//用 sid 和 appid 预加载支付配置
			BPayConfigUtil.preLoadConfigInfo(AppActivity.mActivity,map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
