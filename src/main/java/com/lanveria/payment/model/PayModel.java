package com.lanveria.payment.model;

import org.json.JSONObject;

/**
 * One pay method of the pay config: "sdk" pays through an SDK (pmode "0" by SMS), any other
 * payType opens a web page (payUrl, else the pay host's page for pmode).
 */
public class PayModel {

	private String payType;
	private String pmode;
	private String imageUrl;
	private int isImgLocol;
	private String showVaule;
	private String payUrl;

	public PayModel(JSONObject json) {
		payType = json.optString("payType");
		pmode = json.optString("pmode");
		imageUrl = json.optString("imageUrl");
		isImgLocol = json.optInt("isImgLocol");
		showVaule = json.optString("showVaule");
		payUrl = json.optString("payUrl");
	}

	public String getPayType() {
		return payType;
	}

	public String getPmode() {
		return pmode;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int isImgLocol() {
		return isImgLocol;
	}

	public String getShowVaule() {
		return showVaule;
	}

	public String getPayUrl() {
		return payUrl;
	}
}
