/*
 * Holds the process-wide Bluetooth state: a shared instance, the service UUID derived from a mask
 * string, and the default adapter. init must run before the other classes are used, because it
 * sets the UUID that Client and Server use for RFCOMM sockets and for the handshake, fetches the
 * adapter, and registers four factories with NetModule under "Client", "BroadcastClient", "Server"
 * and "BroadcastServer". The remaining methods forward to the adapter or start system activities
 * on AppActivity.mActivity.
 */
package com.lanveria.module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.lanveria.entity.common.Log;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;
import com.lanveria.net.IClient;
import com.lanveria.net.IServer;
import com.lanveria.net.NetModule;

import java.util.UUID;

public class BluetoothUnit {

	/*
	 * 请在Manifest中添加权限
	 * <uses-permission android:name="android.permission.BLUETOOTH" />
	 * <uses-permission android:name="android.permission.BLUETOOTH_ADMIN" />
	 */	
	public static BluetoothUnit mInstance = null;
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static BluetoothUnit instance() {
		if(null == mInstance) {
			mInstance = new BluetoothUnit();
		}
		return mInstance;
	}
	
	private static String mMask = "LanveriaDefault";
	/**
	 * Stays null until init runs; Client uses it both for the RFCOMM service record and as the
	 * prefix of the handshake string.
	 */
	private static UUID mUUID;
	public UUID getUUID() {
		return mUUID;
	}
	
	public String getAddress() {
		// Needs init to have found an adapter, because mBluetoothAdapter is null before that or on
		// a device without Bluetooth.
		return mBluetoothAdapter.getAddress();
	}
	
	public BluetoothDevice getDevice(String mac) {
		return mBluetoothAdapter.getRemoteDevice(mac);
	}
	
	void ensureDiscoverable() {
		Log.d("Bluetooth", "ensure discoverable");
		
		addListener();
		
		Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE); 
		// Asks the system to keep this device discoverable for 60 seconds, so scanning peers can
		// find the BroadcastServer.
		discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 60);
		AppActivity.mActivity.startActivity(discoverableIntent);
		
	}
	
	private HandMachine.EventFunc mActivityresultEvent;
	private BluetoothAdapter mBluetoothAdapter;
		
	private void addListener() {
	}
	
	private void removeListener() {
	}
	
	private static final int REQUEST_ENABLE_BT = 0x10001;
	public void enable() {
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			AppActivity.mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}
	
	public void startScan() {
		Log.d("Bluetooth", "start scan");
		// Discovery runs asynchronously, and its results arrive as ACTION_FOUND broadcasts, which
		// BroadcastClient registers for before it calls this.
		mBluetoothAdapter.startDiscovery();		
	}
		
	public void onActivityResult(Intent intent) {

	}
	
	public void init(String mask) {
		byte[] bytes = mask.getBytes();
		// nameUUIDFromBytes hashes the bytes into a name-based UUID, so every device that calls
		// init with the same mask gets the same UUID and can reach the others; getBytes uses the
		// platform default charset.
		mUUID = UUID.nameUUIDFromBytes(bytes);
		
		
		mActivityresultEvent = new HandMachine.EventFunc(){
			@Override
			public void run(Object lpArgs) {
				removeListener(); //只处理第一次事件
				
				Intent intent = (Intent)lpArgs;

				//判断请求码
				try
			    {
					// Any exception here, such as missing extras, is swallowed by the catch below.
					int nRequestCode = intent.getExtras().getInt("onRequestCode");
					int nResultCode = intent.getExtras().getInt("onResultCode");
				    switch(nRequestCode)
				    {
				    	
				    }
			    }catch(Exception e) {
				}				
			}
		};	
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A missing adapter only shows a toast: init keeps going and still registers every
		// factory.
		if(null == mBluetoothAdapter) {
			Toast.makeText(AppActivity.mActivity, "Bluetooth is not available", Toast.LENGTH_LONG).show();
		}
		
		NetModule.registClient("Client", new NetModule.IClientUnit() {
			@Override
			public IClient newClient(Bundle param) {
				// The "ip" entry carries a Bluetooth device address, which Client(String) resolves
				// through getRemoteDevice.
				String addr = param.getString("ip");
				return new Client(addr);
			}
		});
		NetModule.registClient("BroadcastClient", new NetModule.IClientUnit() {
			@Override
			public IClient newClient(Bundle param) {
				return new BroadcastClient();
			}
		});
		NetModule.registServer("Server", new NetModule.IServerUnit() {
			@Override
			public IServer newServer(Bundle param) {
				return new Server("Server");
			}
		});
		NetModule.registServer("BroadcastServer", new NetModule.IServerUnit() {
			@Override
			public IServer newServer(Bundle param) {							
				return new BroadcastServer();
			}
		});
	}
	
}
