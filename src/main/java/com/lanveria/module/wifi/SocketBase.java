/*
 * Wraps one TCP socket and exchanges length-prefixed packets over it: a 4-byte header, converted
 * by Packet.byte2int into a body length, followed by that many body bytes. open() replaces any
 * current socket with an unconnected one, and connect() then connects on a background thread and
 * starts the receive thread. setSocket() instead adopts a socket that is already connected, but it
 * only takes its streams and starts no receive thread. The receive thread loops on recv(), which
 * hands each body to onRecv and returns shared sentinel packets for no data, end of stream and
 * framing errors. send() writes under its own lock, so concurrent senders never interleave their
 * bytes.
 */
package com.lanveria.module.wifi;

import com.lanveria.entity.common.Log;
import com.lanveria.net.Packet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketBase {
	
	/**
	 * These sentinels are matched by identity (==), never by content; recv() always builds a new
	 * Packet for real data, so real data can never equal them.
	 */
	public static Packet emptyPacket = new Packet("empty");
	public static Packet endPacket = new Packet("end");
	public static Packet errorPacket = new Packet("error");
	/**
	 * The numeric values match the client error codes in IClient.
	 */
	public static final int ERROR_SEND = 1;
	public static final int ERROR_RECV = 2;
	public static final int ERROR_OPEN = 3;
	public static final int ERROR_CONNECT = 4;
	public static final int ERROR_DISCONNECT = 5;
	
	protected Socket mSocket;
	protected SocketListener mSocketListener;
	private InputStream in;
	private OutputStream out;
	/**
	 * Guards every write to out, and also the onSend callback that follows it.
	 */
	private final Object lock_write = new Object();
	/**
	 * The receive thread; close() and startRecvThread() interrupt it, but its loop never reads the
	 * interrupt flag and stops only through its own exit cases.
	 */
	private Thread mThread;
	
	public interface SocketListener {
		void onOpen();
		void onConnect();
		void onClose();
		void onSend(Packet data);
		void onRecv(Packet data);
		void onError(int error);
	}

	/**
	 * close() runs first, which tears down any previous socket and receive thread and fires
	 * onClose. The new socket is unconnected, so connect() must follow.
	 */
	public void open() {
		close();
		mSocket = new Socket();
	}

	/**
	 * If getting either stream fails, ERROR_OPEN is reported and in and out keep their earlier
	 * values. startRecvThread() must be called separately to start receiving.
	 */
	public void setSocket(Socket s) {
		mSocket = s;
		if (mSocket != null) {
			try {
				Log.i("开始从客户端读取数据");
				in = s.getInputStream();
				out = s.getOutputStream();
				Log.i("获取客户端输入输出流成功");
			} catch (IOException e) {
				e.printStackTrace();
				if (mSocketListener != null) {
					mSocketListener.onError(ERROR_OPEN);
				}
			}
		}
	}
	
	public void setSocketListener(SocketListener listener) {
		mSocketListener = listener;
	}
	
	/**
	 * Each shutdown step has its own try block, so a failure on an already-closed socket does not
	 * skip the remaining steps. onClose fires only when a socket existed. in and out are not
	 * cleared, so a later send() fails on the closed stream and reports ERROR_SEND.
	 */
	public void close() {
		if (mSocket != null) {
			try {
				mSocket.shutdownInput();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mSocket.shutdownOutput();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mSocket.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mSocketListener != null) {
				mSocketListener.onClose();
			}
			mSocket = null;
		}
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
	
	public void connect(String ip, int port) {
		final InetSocketAddress address = new InetSocketAddress(ip, port);
		// Runs on a new thread so the caller is never blocked by connect, which has no timeout
		// argument and waits as long as the platform allows.
		new Thread() {
			@Override
			public void run() {
				// up to three connection attempts
				for (int i = 3; i > 0 && mSocket != null; i--) {
					try {
						// The 500 ms timeout applies to reads, not to connect; it makes recv()
						// wake every half second, which counts as "no data yet".
						mSocket.setSoTimeout(500);
						mSocket.connect(address);
						in = mSocket.getInputStream();
						out = mSocket.getOutputStream();
						if (mSocketListener != null) {
							mSocketListener.onConnect();
						}
						// Started only after in and out are assigned, because recv() reads from
						// in.
						startRecvThread();
						
						return;
					} catch (SocketTimeoutException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached after three failed attempts, or when mSocket became null before or
				// between attempts.
				if (mSocketListener != null) {
					mSocketListener.onError(ERROR_CONNECT);
				}
			}
		}.start();
	}
	
	public void startRecvThread() {
		if (mThread != null) {
			mThread.interrupt();
		}
		mThread = new Thread(new Runnable() {

			public void run() {
				boolean run = true;
				while(run){
					try {
							// Defaults to emptyPacket, so a read timeout before any header byte
							// leaves the loop running.
							Packet p = emptyPacket;
							try {
								p = recv();
							} catch (SocketTimeoutException e) {
								// 超时处理
							}
							// Real packets were already delivered through onRecv inside recv(), so
							// this loop only watches for the sentinels.
							if (p == emptyPacket) {
								// 没有可用数据
							} else if (p == endPacket) {
								run = false;
								// 设置Error
								if (mSocketListener != null) {
									mSocketListener.onError(ERROR_DISCONNECT);
								}
							} else if (p == errorPacket) {
								run = false;
								// 设置Error
								if (mSocketListener != null) {
									mSocketListener.onError(ERROR_DISCONNECT);
								}
							}
					} catch (IOException e) {
						e.printStackTrace();
						run = false;
						// 如果发生异常，设置Error
						if (mSocketListener != null) {
							mSocketListener.onError(ERROR_DISCONNECT);
						}
					}catch(Exception e){
						run = false;
						if (mSocketListener != null) {
							mSocketListener.onError(ERROR_DISCONNECT);
						}
					}
				}

			}
		});

		mThread.start();
	}

	public void send(Packet data) {
		synchronized (lock_write) {
			try {
				// A null out means neither connect() nor setSocket() has supplied streams; this is
				// reported as ERROR_SEND through the catch below.
				if (null == out) {
					throw new IOException("not connected");
				}
				out.write(data.getData());
				if (mSocketListener != null) {
					mSocketListener.onSend(data);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (mSocketListener != null) {
					mSocketListener.onError(ERROR_SEND);
				}
			}
		}
	}
	
	public Packet recv() throws IOException {
		Packet packet;
		byte header[] = new byte[4];
		// Only this first read can throw SocketTimeoutException out of recv(). A result of -1
		// means end of stream.
		int count = in.read(header);
		// the header may come in parts; a timeout once it has begun waits for the rest
		while (count > 0 && count < 4) {
			try {
				int n = in.read(header, count, 4 - count);
				count = n < 0 ? -1 : count + n;
			} catch (SocketTimeoutException e) {
			}
		}
		if (count == 4) {
			int len = Packet.byte2int(header);
			// A negative length is a framing error, and it stops the receive loop.
			if (len < 0) {
				Log.i("包长度不对:" + len);
				packet = errorPacket;
			} else if (len != 0) {
				// Caps the buffer so a large declared length is not allocated at once. For
				// example, a length of 20000 is read as pieces of at most 8192 bytes.
				int chunk = Math.min(len, 8192);
				ByteArrayOutputStream body = new ByteArrayOutputStream(chunk);
				byte buf[] = new byte[chunk];
				int tempCount;
				int readCount = 0;
				while (readCount < len) {
					try {
						tempCount = in.read(buf, 0, Math.min(buf.length, len - readCount));
					} catch (SocketTimeoutException e) {
						// a slow body keeps what it has read and waits for the rest
						continue;
					}
					if (tempCount < 0) {
						// The stream ended in the middle of a body, so the partial body is
						// dropped.
						return endPacket;
					}
					body.write(buf, 0, tempCount);
					readCount += tempCount;
				}
				packet = new Packet(body.toByteArray());
				if(mSocketListener!=null){
					// Called on the receive thread before recv() returns.
					mSocketListener.onRecv(packet);
				}
			} else {
				// A zero-length body is treated the same as no data.
				packet = emptyPacket;
			}
		} else if (count == -1) {
			packet = endPacket;
		} else {
			// Any count other than 4 or -1 ends the connection as a framing error.
			Log.i("包头长度不对:" + count);
			packet = errorPacket;
		}
		return packet;
	}
}
