/*
 * Wraps a SocketBase as an IClient, both for outgoing connections and for connections that Server
 * accepts. The (ip, port) constructor makes its own SocketBase, and open opens and connects it.
 * The SocketBase constructor serves accepted sockets: mServerIp stays null there, so open does
 * nothing. setClientListener forwards every SocketBase event to the given listener.
 */
package com.lanveria.module.wifi;

import com.lanveria.net.IClient;
import com.lanveria.net.Packet;

public class Client implements IClient {
	
	private ClientListener 	mClientListener;
	private SocketBase 		mSocket;
	private String			mServerIp;
	private int				mServerPort;
	
	public Client(String ip, int port) {
		mServerIp 		= ip;
		mServerPort 	= port;
		mSocket 		= new SocketBase();
	}
	
	public Client(SocketBase sb) {
		mSocket = sb;
	}

	/**
	 * This constructor leaves mSocket null. open, close and send then do nothing, and
	 * setClientListener needs one of the other constructors because it calls methods on mSocket.
	 */
	public Client() {}

	public SocketBase getSocket() {
		return mSocket;
	}
	
	public void startRecvBroadcast() {
		
	}
	
	public void stopRecvBroadcast() {
		
	}

	@Override
	public void setClientListener(ClientListener listener) {
		mClientListener = listener;
		if (listener != null) {
			mSocket.setSocketListener(new SocketBase.SocketListener() {
				@Override
				public void onOpen() {
					mClientListener.onOpen();
				}

				@Override
				public void onClose() {
					mClientListener.onClose();
				}

				@Override
				public void onSend(Packet packet) {
					mClientListener.onSend(packet);
				}

				@Override
				public void onRecv(Packet packet) {
					mClientListener.onRecv(packet);
				}

				@Override
				public void onError(int error) {
					mClientListener.onError(error);
				}

				@Override
				public void onConnect() {
					mClientListener.onConnect();
				}
					
			});
		}
	}

	@Override
	public void open() {
		if (mSocket != null && mServerIp != null) {
			mSocket.open();
			mSocket.connect(mServerIp, mServerPort);
		}
	}
	
	@Override
	public void close() {
		if (mSocket != null){
			mSocket.close();
		}
		// After close the socket reference is dropped, so later send and close calls do nothing
		// and this instance cannot be opened again.
		mSocket = null;
	}

	@Override
	public void send(Packet packet) {
		if (null != mSocket) {
			mSocket.send(packet);
		}
	}

}
