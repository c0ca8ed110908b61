/*
 * A lazily created singleton that PayDataUtility reads and writes. init sets the context and flow
 * and resets ptype. Events pile up until sendPayData clears them.
 */
package com.lanveria.payment.pdata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds the statistics of one payment: its flow, its result type and its events.
 */
public class StatisticsManager {

	private static StatisticsManager mInstance;
	private Context mContext;
	private String mFlow;
	/**
	 * "0" until a pay result sets it; init resets it, but only clearEvent empties the events.
	 */
	private String mPtype = "0";
	private List<JSONObject> mEvents = new ArrayList<JSONObject>();

	public static StatisticsManager getInstance() {
		if (mInstance == null) {
			mInstance = new StatisticsManager();
		}
		return mInstance;
	}

	public void init(Context ctx, String flow, HashMap map) {
		// Holding the application context keeps an activity from being tied to the singleton.
		mContext = ctx.getApplicationContext();
		mFlow = flow;
		mPtype = "0";
	}

	public void clearEvent() {
		mEvents.clear();
	}

	public Context getContext() {
		return mContext;
	}

	public String getFlow() {
		return mFlow;
	}

	public String getPtype() {
		return mPtype;
	}

	public void setPtype(String ptype) {
		mPtype = ptype;
	}

	public void addEvent(JSONObject event) {
		mEvents.add(event);
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<JSONObject> getEvents() {
		return mEvents;
	}
}
