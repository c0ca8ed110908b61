/*
 * Accepts TCP connections on a fixed port and keeps each one as a Client in a CopyOnWriteArraySet.
 * Because of that set, send can loop over every client while the accept thread adds new ones. open
 * binds the ServerSocket, calls onOpen and starts the accept thread. Each accepted socket is
 * wrapped in a SocketBase and a Client, added to clients and passed to onAccept. close closes
 * every client and then the ServerSocket, which ends the accept loop.
 */
package com.lanveria.module.wifi;

import com.lanveria.entity.common.Log;
import com.lanveria.net.IServer;
import com.lanveria.net.Packet;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class Server implements IServer {
	
	private final int 	port;
	protected IServer.ServerListener	mListener;
	protected Set<Client> 		clients = new CopyOnWriteArraySet<Client>();	//连接集合
	protected Thread 			mAcceptThread;						//监听线程
	private ServerSocket 		serverSocket;
	
	public Server(int port) {
		this.port = port;
	}
	
	public void setServerListener(ServerListener listener) {
		mListener = listener;
	}
	
	/**
	 * 建立连接监听客户端连接直到关闭
	 */
	@Override
	public void open() {
		try {
			Log.i("server.open,port:" + port);
			serverSocket = new ServerSocket(port);
			if (mListener != null) {
				mListener.onOpen();
			}
			startAccept();
		} catch (IOException e) {
			e.printStackTrace();
			if (serverSocket != null) {
				try {
					serverSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (mListener != null) {
				mListener.onError(ERROR_OPEN);
			}
		}
	}
	
	/**
	 * 关闭连接
	 */
	@Override
	public void close() {
		try {
			for (Client c : clients) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Closing the ServerSocket makes the blocked accept throw an IOException, which ends
			// the accept thread.
			serverSocket.close();
			if (mListener != null) {
				mListener.onClose();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAcceptThread = null;
	}
	
	/**
	 * 获取当前连接数
	 */
	public int getClientsNum() {
		return clients.size();
	}
	
	/**
	 * 开启监听线程
	 */
	private void startAccept() {
		mAcceptThread = new Thread() {
			@Override
			public void run() {
				Log.i("服务端启动，开始监听客户端连接");
				try {
					while (true) {
						// accept blocks until a peer connects. The loop runs until the
						// ServerSocket is closed or accept fails in some other way.
						Socket sock = serverSocket.accept();
						SocketBase sb = new SocketBase();
						sb.setSocket(sock);
						Log.i("收到连接:" + sock.getRemoteSocketAddress());
						Client client = new Client(sb);
						clients.add(client);
						if (mListener != null) {
							mListener.onAccept(client);
						}
						// Receiving starts only after onAccept returns, so the listener can call
						// setClientListener on the new client first.
						client.getSocket().startRecvThread();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		mAcceptThread.start();
	}

	public void send(JSONObject json) {
		send(new Packet(json));
	}
	
	@Override
	public void send(Packet packet) {
		// A client that has been closed stays in the set, and its send does nothing once its
		// socket has been dropped.
		for (Client client : clients) {
			client.send(packet);
		}
	}
}
