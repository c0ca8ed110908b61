package com.lanveria.net;

/**
 * Server contract. Its error numbering differs from IClient's: open is 2 here but 3 there.
 */
public interface IServer {
	
	public static final int ERROR_SEND = 1;
	public static final int ERROR_OPEN = 2;
	public static final int ERROR_DISCONNECT = 3;
	
	public interface ServerListener { //服务器监听
		void onOpen();
		void onClose();	 //服务器关闭
		void onAccept(IClient client);
		void onError(int errorcode); //出现错误
	}
	
	void close();	//关闭服务器	
	void open();				
	void send(Packet data);		//发送数据
	void setServerListener(ServerListener listener);	//设置服务器监听

}
