/*
 * Contract for client connections: open, send and close, with listener callbacks for lifecycle,
 * traffic and error codes 1 to 5.
 */
package com.lanveria.net;

public interface IClient {
	
	public static final int ERROR_SEND = 1;
	public static final int ERROR_RECV = 2;
	public static final int ERROR_OPEN = 3;
	public static final int ERROR_CONNECT = 4;
	public static final int ERROR_DISCONNECT = 5;
	
	public interface ClientListener {
		void onOpen();				
		void onConnect();			
		void onClose();
		void onSend(Packet data);
		void onRecv(Packet data);
		void onError(int error);
	}
	
	public void close();
	
	public void open();
	
	public void send(Packet data);
	
	public void setClientListener(ClientListener listener);
	
}
