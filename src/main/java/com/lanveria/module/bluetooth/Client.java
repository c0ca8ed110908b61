/*
 * Handles one RFCOMM link. It either wraps a socket that Server has already accepted or dials a
 * device given by address or object. open creates the socket with the shared UUID and starts a
 * receive thread. On a dialed link, that thread connects and sends a handshake made of the UUID
 * text plus the local address, then reads packets framed by a one-byte length. The first packet
 * must equal the UUID text plus the peer's address: a match fires onConnect, and any difference
 * fires ERROR_CONNECT. Later packets go to onRecv.
 */
package com.lanveria.module.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lanveria.net.IClient;
import com.lanveria.net.Packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Client implements IClient {
	BluetoothSocket mSocket = null;
	OutputStream mOutStream;
    InputStream mInStream;
	ClientListener mListener = null;
	Thread mThread;
	BluetoothDevice mDevice;
	/**
	 * Wraps a socket Server.accept already connected. mDevice is its remote device.
	 */
	Client(BluetoothSocket socket) {
		mSocket = socket;
		mDevice = socket.getRemoteDevice();
		// 已连接的Socket，直接取得输入输出流
		try {
			mOutStream = socket.getOutputStream();
			mInStream = socket.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	Client(String addr) {		
		// getRemoteDevice throws IllegalArgumentException for a malformed address, so a bad
		// address fails here, not in open.
		mDevice = BluetoothUnit.instance().getDevice(addr);
	}
	Client(BluetoothDevice device)
	{
		mDevice = device;
	}
	public void setClientListener(ClientListener listener) {
		mListener = listener;
	}
	
	public void open() {
		// A Client that already has a socket, such as one Server accepted, is left alone; Server
		// starts that one through startRecv.
		if(null == mDevice) {
			if (mListener != null) {
				mListener.onError(ERROR_OPEN);
			}
		}else if(null == mSocket) {
			try {
				// The socket looks up the peer's service record by UUID, so both sides must have
				// run init with the same mask.
				mSocket = mDevice.createRfcommSocketToServiceRecord(BluetoothUnit.instance().getUUID());
			} catch (IOException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onError(ERROR_OPEN);
				}
				return;
			}	
		
			try {
				mOutStream = mSocket.getOutputStream();
				mInStream = mSocket.getInputStream();
				// Connecting happens on the receive thread, so open returns before the link is up.
				// A connect failure arrives later as ERROR_CONNECT.
				startRecv();
			} catch (IOException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onError(ERROR_CONNECT);
				}
				try {
					mSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mOutStream = null;
				mInStream = null;
			}
		}		
	}

	public void close() {
		// Interrupting does not end a blocked read; closing the socket below is what makes it
		// throw.
		if(null != mThread) {
			mThread.interrupt();
			mThread = null;
		}
		
		if(null != mSocket) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
			mOutStream = null;
			mInStream = null;
			// onClose fires only when a socket was held, so a second close is a no-op.
			if (mListener != null) {
				mListener.onClose();
			}
		}
	}

	public void send(Packet pak) {
		// close() on another thread may null the fields, so the stream is read once
		final OutputStream out = mOutStream;
		if(null != out) {
			try {
				out.write(pak.getData());
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
				if (mListener != null) {
					// A failed write reports ERROR_SEND but leaves the socket and receive thread
					// running.
					mListener.onError(ERROR_SEND);
				}				
			}
		}
	}
	
	public void sendFirstPacket() {
		String uuid = BluetoothUnit.instance().getUUID().toString();
		String address = BluetoothUnit.instance().getAddress();
		// The handshake is the 36-character UUID text followed by the 17-character address, 53
		// characters in all.
		Packet pak = new Packet(uuid + address);
		send(pak);
	}
	
	public void recvFirstPacket(Packet pak) {
		String uuid = BluetoothUnit.instance().getUUID().toString();
		String address = mDevice.getAddress();
		String pstr = pak.toString();
		String str = uuid + address;
		// After a mismatch the read loop keeps going and passes later packets to onRecv, so a
		// caller that rejects the peer must close this Client.
		if(pstr.compareTo(str) != 0) {
			if (mListener != null) {
				mListener.onError(ERROR_CONNECT);
			}
		}else {
			if (mListener != null) {
				mListener.onConnect();
			}
		}
	}
    void startRecv()
    {
    	// 如果Socket不等于空
    	if (null != mSocket) {
    		// close() on another thread nulls the fields, so the thread keeps its own references
    		final BluetoothSocket socket = mSocket;
    		final InputStream in = mInStream;
    		mThread = new Thread() {
    			public void run() {
    				//客户端 连接IServer
    				if (!socket.isConnected()) {
    				try {
    					socket.connect();
    				} catch (IOException e) {
    					e.printStackTrace();
    					if (mListener != null) {
    						mListener.onError(ERROR_CONNECT);
    					}
    					return ;
    				}
    				//连接成功 发送第一个数据包
    				sendFirstPacket();   					
    				}
    				
    				boolean bFirstRecv = true;
    				// 一直循环读取数据，close() 之后停止
    				while (null != mInStream) {
    					byte[] buffer;
    					int bytes;
    					try {
    						// 读取头大小，创建对应长度的byte数组
    						int length = in.read();
    						if (length < 0) {
    							throw new IOException("end of stream");
    						}
    						buffer = new byte[length];
    						// 根据头得到真实数据 读多少个字节到byte数组中，返回的是读取是实际字节
    						bytes = 0;
    						// Reads until the frame is full: with a length of 5, a first read of 3
    						// bytes leads to a second read that asks for 2.
    						while (bytes < length) {
    							int n = in.read(buffer, bytes, length - bytes);
    							if (n < 0) {
    								throw new IOException("end of stream");
    							}
    							bytes += n;
    						}
    						// 真实读取的字节要大于0
    						if (bytes <= 0) {
    							// A zero-length frame is skipped, so it never counts as the
    							// handshake.
    							continue;
    						}
    					} catch (IOException e) {
    						e.printStackTrace();
    						if (mListener != null) {
    							// close() shuts the socket, which makes a blocked read throw. That
    							// also ends this thread with ERROR_DISCONNECT.
    							mListener.onError(ERROR_DISCONNECT);
    						}
    						// 连接已断开，停止读取
    						return;
    					}
    					Packet pak = new Packet(buffer, bytes);
    					if (bFirstRecv) {
    						bFirstRecv = false;
    						//第一次收包 验证是否连接IServer
    						recvFirstPacket(pak);
    					} else {
    						if (mListener != null) {
    							mListener.onRecv(pak);
    						}
    					}
    				}
    			}
    		};
    		mThread.start();
    	}
    }	
}
