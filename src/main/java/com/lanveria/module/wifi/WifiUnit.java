/*
 * Registers four named factories with NetModule, for a TCP client, a broadcast client, a TCP
 * server and a broadcast server, each built from values in a Bundle. The lazily created singleton
 * holds the mask string given to broadcast clients. Until init has run, NetModule returns null for
 * these four names.
 */
package com.lanveria.module.wifi;

import android.os.Bundle;

import com.lanveria.net.IClient;
import com.lanveria.net.IServer;
import com.lanveria.net.NetModule;

public class WifiUnit {

	public static WifiUnit mInstance = null;
	private String WifiMask = "LanveriaDefaultWifiMask";
	public static WifiUnit instance(){
		if(mInstance == null){
			mInstance = new WifiUnit();
		}
		return mInstance;
	}
	/**
	 * Calling init again re-registers the same names. The broadcast factory reads WifiMask each
	 * time it builds a client, so every new client gets the latest mask.
	 */
	public void init(String mask){
		WifiMask = mask;
		NetModule.registClient("Client", new NetModule.IClientUnit() {	 //添加客户端
			@Override
			public IClient newClient(Bundle param) {
				String host = param.getString("ip");
				int port = param.getInt("port");
				return new Client(host, port);	
			}
		});
		NetModule.registClient("BroadcastClient", new NetModule.IClientUnit() {  //添加广播客户端
			@Override
			public IClient newClient(Bundle param) {
				int broadcast_port = param.getInt("port");
				return new BroadcastClient(broadcast_port, WifiMask);
			}
		});	
		NetModule.registServer("Server",new NetModule.IServerUnit() {	//添加服务器
			@Override
			public IServer newServer(Bundle param) {
				int port = param.getInt("port");
				return new Server(port);
			}
		});		
		NetModule.registServer("BroadcastServer", new NetModule.IServerUnit() { //添加广播服务器
			
			@Override
			public IServer newServer(Bundle param) {
				int port = param.getInt("port");
				int cast_port = param.getInt("cast_port");
				return new BroadcastServer(port, cast_port);
			}
		});
	}
	
	
}
