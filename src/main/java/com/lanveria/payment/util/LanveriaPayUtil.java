/*
 * Starts a payment either by opening MainActivity or, for small amounts on a device with a SIM, by
 * an SMS charge the user confirms in a dialog. Each entry point first checks the map with
 * BUtility.checkParameter and returns quietly if that fails. pdataInit opens a statistics session
 * with a "start" record before any payment begins. The SMS path then adds a "reback" record with
 * the outcome and sends the data before the caller's callback runs.
 */
package com.lanveria.payment.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanveria.payment.activity.MainActivity;
import com.lanveria.payment.pay.common.LanveriaPayResultCodes;
import com.lanveria.payment.pay.interfaces.LanveriaPayResultCallback;
import com.lanveria.payment.pdata.PayDataUtility;
import com.lanveria.payment.pdata.StatisticsManager;

import java.util.HashMap;

/**
 * 支付工具类
 */
public class LanveriaPayUtil
{
    /**
     * The map and callback reach the activity through static fields, not intent extras, so a
     * second call before the first ends replaces both.
     */
    public static void pay( final Context context, final HashMap parameterMap,LanveriaPayResultCallback callback )
    {
        if ( !BUtility.checkParameter( context, parameterMap ) )
        {
            return;
        }
        pdataInit(context, parameterMap);
        Intent intent = new Intent( context, MainActivity.class );
        BConstant.mParameterMap = parameterMap;
        MainActivity.mIPayCallback = callback;
        context.startActivity( intent );
    }
    
    public static void paySimple( final Context context, final HashMap parameterMap,final LanveriaPayResultCallback callback )
    {
        // Without a SIM the SMS route is skipped and the full payment screen opens instead.
        if ( !BUtility.isSimExsits( context ) )
        {
            pay( context, parameterMap,callback );
            return;
        }
        
        if ( !BUtility.checkParameter( context, parameterMap ) )
        {
            return;
        }
        
        int price = 0;
        String payprice = (String)(parameterMap.get("amt"));
        // The amount is parsed as a float and truncated, so "30.9" becomes 30 and stays on the SMS
        // path while "31" goes to pay; a missing or non-numeric amt throws here.
        price = (int)Float.parseFloat( payprice );
        
        if ( price>30) //30以上金额直接走第三方
        {
            pay( context, parameterMap,callback );
            return;
        }
        
        OneBondPay onepay = new OneBondPay( context, true );
        onepay.showDialog( parameterMap, new OneBondPay.IOnePayDialog()
        {
            
            @Override
            public void okPay( View v )
            {
            	// paySms opens no statistics session itself, so one is opened here first; the
            	// other-payment branch gets one inside pay.
            	pdataInit(context, parameterMap);
            	paySms(context, parameterMap,callback);
            }
            
            @Override
            public void goOtherPay( View v )
            {
                pay( context, parameterMap,callback );
            }
        } );
    }
    
    public static void paySms( Context context, final HashMap parameterMap,final LanveriaPayResultCallback callback ) 
    {      
          if ( !BUtility.checkParameter( context, parameterMap ) )
          {
              return;
          }
          BUtility.smsPay(  context,  parameterMap,new LanveriaPayResultCallback()
        {
            
            @Override
            public void onSuccess( LanveriaPayResultCodes code, String msg )
            {
                // Type "1" marks success and "2" failure; in both cases a "reback" record is added
                // and the data sent before the caller, if any, is told.
                PayDataUtility.setPtype( "1" );
                PayDataUtility.addPayData( "reback","","" );
                PayDataUtility.sendPayData( parameterMap );
                if ( null != callback )
                {
                    callback.onSuccess( code, msg );
                }

            }
            
            @Override
            public void onFailure( LanveriaPayResultCodes code, String msg )
            {
                PayDataUtility.setPtype( "2" );
                PayDataUtility.addPayData( "reback","","" );
                PayDataUtility.sendPayData( parameterMap );
                if ( null != callback )
                {
                    callback.onFailure( code, msg );
                }
            }
        } );
    }
    
    private static void pdataInit(final Context context, final HashMap parameterMap){
        String flow = (String) parameterMap.get("flow");
        StatisticsManager.getInstance().init( context ,flow,parameterMap);
        // Events are cleared after init so the "start" record begins a fresh list.
        StatisticsManager.getInstance().clearEvent();
        PayDataUtility.addPayData( "start","","" );
    }
    
}
