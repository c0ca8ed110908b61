/*
 * Payment selection screen: it shows the order description and amount from the shared parameter
 * map and fills a grid with payment options from config, falling back to defaults. A tap on an
 * option routes to SMS, SDK, web or mode-based payment. Payment outcomes arrive through the result
 * callbacks, which store the code and text in static fields. onDestroy sends the collected pay
 * data and passes the stored result to mIPayCallback once, then clears it. Leaving the screen
 * requires confirming a dialog.
 */
package com.lanveria.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanveria.payment.R;
import com.lanveria.payment.model.PayModel;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.util.BConstant;
import com.lanveria.payment.util.BDebug;
import com.lanveria.payment.util.BDialogUtil;
import com.lanveria.payment.util.BPayConfigUtil;
import com.lanveria.payment.util.BPayProxy;
import com.lanveria.payment.util.BTouchStateListener;
import com.lanveria.payment.util.BUtility;
import com.lanveria.payment.util.MyButton;

import java.util.HashMap;
import java.util.List;

public class MainActivity extends Activity implements LanveriaPayResultCallback 
{ 
	private GridView gridView;
	private BaseAdapter adapter;
	private List<PayModel> modelList;
	private LayoutInflater inflater;
	/**
	 * Cleared in onDestroy, so a callback set here is notified at most once.
	 */
	public static LanveriaPayResultCallback mIPayCallback ;
	/**
	 * Reset in onCreate so an earlier screen's result is never reported. If no result arrives,
	 * backCode stays null and onDestroy reports a failure.
	 */
	protected static LanveriaPayResultCodes backCode ;
	protected static String backResult ;
	
	private BTouchStateListener mBTouchStateListener = new BTouchStateListener();
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.pay_main); 
		backCode = null;
		backResult = null;
		
		// Without the parameter map the layout shows empty and nothing is wired, but the back key
		// still reaches exit().
		if(BConstant.mParameterMap == null){
			return ;
		}
		
		modelList = BUtility.getInitConfig(this);
		if(modelList == null || modelList.isEmpty()){
			modelList = BConstant.getInitConfig(this);
		}
		
		if(modelList == null || modelList.isEmpty()){
			return ;
		}
		
		
		
		((TextView)findViewById(R.id.main_xprice_id)).setText(""+BConstant.mParameterMap.get("desc"));
		((TextView)findViewById(R.id.main_zprice_id)).setText(""+BConstant.mParameterMap.get("amt"));
		findViewById(R.id.main_close_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		
		inflater =(LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE); 
		gridView= (GridView) findViewById(R.id.gridView1);
		gridView.setSelector(new ColorDrawable(0));
		adapter = new BaseAdapter(){ 
            // Inflates a cell only when there is no view to recycle; a recycled view gets its
            // holder back from its tag.
            public View getView(int position, View convertView, ViewGroup parent) { 
            	HisHolder hisHoder = null;
            	if (convertView==null) {
            		hisHoder = new HisHolder();
            		convertView = inflater.inflate(R.layout.grid_item, null);
            		hisHoder.image=(MyButton)convertView.findViewById(R.id.item_imageView);
	    			hisHoder.tv=(TextView)convertView.findViewById(R.id.item_textview);
	    			convertView.setTag(hisHoder);
				}else{
					hisHoder = (HisHolder)convertView.getTag();
				}
            	PayModel model = modelList.get(position);
            	// A value of 1 means the image name is resolved to a local resource id; any other
            	// value loads the image from its URL.
            	if(model.isImgLocol()==1){
	    			hisHoder.image.setBackgroundResource(BUtility.getResId(getMyContext(),model.getImageUrl()));
	    		}else{
	    			hisHoder.image.setImageUrl(MainActivity.this,model.getImageUrl());
	    		}
            	if(!TextUtils.isEmpty(model.getShowVaule())){
    				hisHoder.tv.setVisibility(View.VISIBLE);
					hisHoder.tv.setText(model.getShowVaule());
				}else{
					hisHoder.tv.setVisibility(View.GONE);
				}
            	hisHoder.image.setOnTouchListener(mBTouchStateListener);
            	hisHoder.image.setOnClickListener(OnClickListener);
            	// The model is stored on the button so the shared click handler knows which option
            	// was tapped.
            	hisHoder.image.setTag(model);
                return convertView; 
            } 
            public long getItemId(int position) { 
                return position; 
            } 
            public Object getItem(int position) { 
                return modelList.get(position); 
            } 
            public int getCount() { 
                return modelList.size(); 
            } 
		}; 
		gridView.setAdapter(adapter); 
		loadCustomize();
		// Adds a "squareUI" entry to the pay data that onDestroy sends.
		PayDataUtility.addPayData("squareUI", "", "");
	}
	
	View.OnClickListener OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With no network, only a notice dialog is shown and no payment starts.
			if(!BUtility.getAlertOfNetWork(MainActivity.this)){
				BDialogUtil dialog = new BDialogUtil(MainActivity.this,true);
				dialog.showDialog("温馨提示", BConstant.getNetAlert(MainActivity.this,"nonetwork"), null, null, null);
			}else{
				PayModel model = (PayModel)v.getTag();
        		// Example: type "sdk" with pmode "0" goes to smsPay, and any other sdk pmode opens
        		// the SDK window. Non-sdk options open payUrl if it is set, or fall back to
        		// startByMode. In each case this activity receives the result.
        		if("sdk".equals(model.getPayType())){
        			if("0".equals(model.getPmode())){
        				BUtility.smsPay(MainActivity.this, BConstant.mParameterMap, MainActivity.this);
        			}else{
        				BPayProxy pay = new BPayProxy();
        				pay.openSdkWindow(getMyContext(),model.getPmode(), BConstant.mParameterMap,MainActivity.this);
        			}
        		}else{//跳网页
        			if(!TextUtils.isEmpty(model.getPayUrl())){
        				BPayProxy pay = new BPayProxy();
        				pay.openWebWindow(getMyContext(), model.getPayUrl());
        			}else{
        				BUtility.startByMode(MainActivity.this,model.getPmode(),BConstant.mParameterMap);
        			}
        		}
			}
		}
		
	};
    //预加载配置文件
  	protected void loadCustomize(){
  		// Only appid and sid are passed on for preloading, and the application context is used.
  		if(BConstant.mParameterMap != null){
  			HashMap<String, Object> requestMap = new HashMap<String,Object>();
  			requestMap.put("appid", BConstant.mParameterMap.get("appid"));
  			requestMap.put("sid", BConstant.mParameterMap.get("sid"));
  			
  			BPayConfigUtil.preLoadConfigInfo(getApplicationContext(), requestMap);
  		}
  	}
	
	public Context getMyContext() {
		return this;
	}

	@Override
	public void onSuccess(LanveriaPayResultCodes errorInfo,String result) {
		backCode = errorInfo;
		backResult = result;
		BDebug.d("onSuccess", "onSuccess  "+errorInfo);
		// "1" marks success and "2" failure. Every result also adds one "reback" entry.
		PayDataUtility.setPtype("1");
		addRebackNode();
	}

	@Override
	public void onFailure(LanveriaPayResultCodes errorInfo,String result) {
		backCode = errorInfo;
		backResult = result;
		BDebug.d("onFailure", "onFailure  "+errorInfo);
		PayDataUtility.setPtype("2");
		addRebackNode();
	}
	
	protected void addRebackNode(){
		PayDataUtility.addPayData("reback", "", "");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayDataUtility.sendPayData(BConstant.mParameterMap);
		if (null != mIPayCallback) {
			// Only STATUS_SUCCESS counts as success; a null code, meaning no result arrived, goes
			// to onFailure. Pay data is sent in both cases.
			if (backCode == LanveriaPayResultCodes.STATUS_SUCCESS ){
				mIPayCallback.onSuccess(backCode,backResult);
			}else{
				mIPayCallback.onFailure(backCode, backResult);
			}
		}
		mIPayCallback = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("onKeyDown  ");
		// exit() always returns true, so the back key is always consumed and only the dialog's OK
		// button closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && exit()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected boolean exit() {
		BDialogUtil dialog = new BDialogUtil(this,true);
		// OK finishes the activity; cancel and dismiss do nothing.
		dialog.showDialog("温馨提示", "确认离开？", "取消", "确定", new BDialogUtil.IDealDialog() {
			
			@Override
			public void okDeal(View v) {
				finish();
			}
			
			@Override
			public void cancleDeal(View v) {
				
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		return true;
	}

	private class HisHolder{
    	MyButton image;
    	TextView tv;
    }

}
