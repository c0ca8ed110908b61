/*
 * Wraps FlurryAgent: init ties the session start to HandMachine event 65515 and the session end to
 * events 65513 and 65517. Both use AppActivity.mActivity and AppGame.FlurryAppKey, and the other
 * methods pass events, user data and errors on to Flurry.
 */
package com.lanveria.thirdpart.flurry;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.flurry.android.FlurryAgent;

public class Flurry 
{
	public static void init()
	{
		HandMachine.getHandMachine().addEventListener( 65515, new HandMachine.EventFunc()
		{
			
			@Override
			public void run( Object data )
			{
				startSession();
			}
		} );
		HandMachine.getHandMachine().addEventListener( 65513, new HandMachine.EventFunc()
		{
			
			@Override
			public void run( Object data )
			{
				endSession();
			}
		} );
		HandMachine.getHandMachine().addEventListener( 65517, new HandMachine.EventFunc()
		{
			
			@Override
			public void run( Object data )
			{
				endSession();
			}
		} );
	}
	public static void event( String event_name )
	{
		FlurryAgent.onEvent( event_name );

	}
	public static void user( final String uid, int sex )
	{
		FlurryAgent.setUserId( uid );
		// sex 0 is sent as gender byte 1 and sex 1 as byte 0; any other value leaves the gender
		// unset.
		if ( sex == 0 )
		{
			FlurryAgent.setGender( (byte) 1 );
		}
		else if ( sex == 1 )
		{
			FlurryAgent.setGender( (byte) 0 );
		}
	}
	public static void error( String type, String text )
	{
		// Errors are written to the local log as well as sent to Flurry, which gets an empty third
		// argument.
		Log.e( type, text );
		FlurryAgent.onError( type, text, "" );
	}
	
	public static void startSession()
	{
		FlurryAgent.onStartSession( AppActivity.mActivity, AppGame.FlurryAppKey );
	}
	public static void endSession()
	{
		FlurryAgent.onEndSession( AppActivity.mActivity );
	}
}
