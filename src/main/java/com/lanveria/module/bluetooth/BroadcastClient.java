/*
 * Finds peers that run the same service. open registers a receiver for discovery results and
 * starts a scan, and every unbonded device found gets a Client that connects and runs the
 * handshake. When a handshake succeeds, the device goes into mServerMap and the listener gets a
 * JSON packet with ip, port and name. When a read later fails, the listener gets a JSON packet
 * with ip and closing set to true. The maps are concurrent because the broadcast receiver and each
 * Client's receive thread both change them.
 */
package com.lanveria.module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.Log;
import com.lanveria.made.AppActivity;
import com.lanveria.net.IClient;
import com.lanveria.net.Packet;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastClient implements IClient
{
	private ClientListener mClientListener;	
	private Timer mTimer;
	/**
	 * Holds each Client started by testDevice until it closes. onClose removes the entry, and
	 * cleanup empties the map.
	 */
	private Map<BluetoothDevice, Client> mClientMap = new ConcurrentHashMap<BluetoothDevice, Client>();
	//服务端地址映射
	private Map<BluetoothDevice, Client> mServerMap = new ConcurrentHashMap<BluetoothDevice, Client>();

	public BroadcastClient()
	{
		
	}

	public void setClientListener(ClientListener listener) {
		mClientListener = listener;
	}	
	
	//打开搜索
	public void open()
	{
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);    
		AppActivity.mActivity.registerReceiver(mReceiver, filter); 
		
		// The same receiver is registered under two filters; the single unregisterReceiver call in
		// close removes both registrations.
		IntentFilter filter1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);    
		AppActivity.mActivity.registerReceiver(mReceiver, filter1); 
		
		// The scan starts only after the receiver is registered, so no ACTION_FOUND broadcast is
		// missed.
		BluetoothUnit.instance().startScan();
	}
	
	public void close()
	{
		cleanup();
		if(null != mTimer) {
			mTimer.cancel();
			mTimer = null;
		}		
		AppActivity.mActivity.unregisterReceiver(mReceiver);
	}	
    
	public void send(Packet pack) {
		
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped; only unbonded devices are probed.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) { 	
                	Log.d("Bluetooth", "found a device " + device.getName() + "[" + device.getAddress() + "] ");
                	testDevice(device);
                }   
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                
            }
        }
    };  
    
    //清理数据
    public void cleanup() 
    {
    	// Closing a Client fires its onClose, which removes map entries during this loop;
    	// ConcurrentHashMap iterators tolerate that.
    	for (Client client : mClientMap.values()) {
			client.close();
		}
    	mClientMap.clear();
    	mServerMap.clear();
    }
    
    public void testDevice(BluetoothDevice device) 
    {
    	
    	//创建	
    	final BluetoothDevice ftDevice = device;
    	final Client client = new Client(device);
    	// A device found twice maps only to its newest Client; the older one is closed first.
    	Client old = mClientMap.get(device);
    	if (null != old) {
    		old.close();
    	}
    	mClientMap.put(device, client);
    	
    	//设置监听
    	client.setClientListener(new ClientListener() {
			@Override
			public void onOpen() {
				
			}
			@Override
			public void onClose() {	
				// Client.close calls onClose only when it still held a socket, so a Client that
				// failed before creating one stays mapped until cleanup.
				mClientMap.remove(ftDevice);
				mServerMap.remove(ftDevice);
			}
			@Override
			public void onSend(Packet pak) {
				
			}
			// Codes come from Client. ERROR_OPEN means no device or the socket could not be created,
			// ERROR_CONNECT means connect or stream setup failed or the handshake did not match, and
			// ERROR_DISCONNECT means a read failed after connecting. ERROR_SEND is not handled here.
			@Override
			public void onError(int errcode) {
				//与当前设备连接失败 //连接后发现，不是IServer
            	if (errcode == ERROR_CONNECT
        				|| errcode == ERROR_OPEN) {
            		// Closing here fires onClose, which drops the device from both maps.
            		Log.d("Bluetooth", "device is not a valid server - " + ftDevice.getName());
            		//关闭
            		client.close();
            		
            	}else if(errcode == ERROR_DISCONNECT)
            	{
            		// Client.close also makes a blocked read fail with ERROR_DISCONNECT, so
            		// closing this object or replacing a device's Client reports a connected
            		// device as lost as well.
            		Log.d("Bluetooth", "server disconnect - " + ftDevice.getName());
            		//关闭
            		client.close();
            		//广播服务器断开事件
            		onServerLost(ftDevice);
            	}				
			}
			@Override
			public void onRecv(Packet pak) {
				
			}
			@Override
			public void onConnect() {
				//验证IServer成功， 广播IServer上线事件				
				Log.d("Bluetooth", "server connect success - " + ftDevice.getName());
				// The device is stored before the listener hears of it, so the map is already
				// current inside that callback.
				mServerMap.put(ftDevice, client);				
				onServerFound(ftDevice);
			}
    		
    	});
    	// open returns before the connection exists; onConnect and onError arrive later on the
    	// Client's receive thread.
    	client.open();
    }
    
    //新服务器发现
    private void onServerFound(BluetoothDevice device)
    {
    	//通过回调返回结果
		JSONObject obj = new JSONObject();
		try {
			obj.put("ip", device.getAddress());
			// RFCOMM has no port, so port is always 0, and "ip" holds the Bluetooth address.
			obj.put("port", 0);
			obj.put("name", device.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] data = null;
		try {
			// UTF-8 is always supported in Java, so data is non-null after this.
			data = obj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Packet pak = new Packet(data);
		//通过回调处理结果
		if (mClientListener != null) {
			// This runs on the Client's receive thread, because onConnect is called from its read
			// loop.
			mClientListener.onRecv(pak);
		}
    }
    
    //服务器断开
    private void onServerLost(BluetoothDevice device)
    {
    	//通过回调返回结果
		JSONObject obj = new JSONObject();
		try {
			obj.put("ip", device.getAddress());
			// A loss packet carries only the address and closing=true, with no port or name.
			obj.put("closing", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		byte[] data = null;
		try {
			data = obj.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Packet pak = new Packet(data);
		//通过回调处理结果
		if (mClientListener != null) {
			mClientListener.onRecv(pak);
		}
    }
}
