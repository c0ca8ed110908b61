/*
 * Makes this device discoverable and runs one Server named BroadcastServer; open does nothing
 * while that Server exists, and close shuts it down and drops it.
 */
package com.lanveria.module.bluetooth;

import com.lanveria.net.IServer;
import com.lanveria.net.Packet;

public class BroadcastServer implements IServer 
{
	Server mServer;
	BroadcastServer()
	{
		
	}
	
	public void setServerListener(ServerListener listener) {
		
	}
	
	public void open() 
	{
		if(null == mServer) {
			BluetoothUnit.instance().ensureDiscoverable();
			mServer = new Server("BroadcastServer");
			mServer.open();
		}
	}//打开蓝牙广播服务
	
	public void close() 
	{
		if(null != mServer) {
			mServer.close();
			mServer = null;
		}
	}
	
	public void send(Packet pak) {
		
	}
}
