/*
 * Receives UDP datagrams on a fixed port and passes each one, as a Packet, to the IClient
 * listener. open calls startRecv with a listener that forwards to onRecv. startRecv holds a Wi-Fi
 * multicast lock under the given tag, binds a DatagramSocket and runs a receive loop on a new
 * thread. stopRecv clears mRecving and closes the socket, which ends that loop. close calls
 * stopRecv and then onClose, and send does nothing.
 */
package com.lanveria.module.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.lanveria.made.AppActivity;
import com.lanveria.net.IClient;
import com.lanveria.net.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class BroadcastClient implements IClient {
	
	public interface BroadcastListener {
		public void receive(Packet packet);
	}

	private ClientListener 			mClientListener;
	private boolean					mRecving = false;
	private int 					mRecvPort = 0;
	private DatagramSocket 			mRecvSocket;
	private Thread 					mThread;
	private WifiManager.MulticastLock mRecvLock;
	private String LockMask = "LanveriaDefaultWifiLockMask";
	
	public BroadcastClient(final int recvPort, String lockMask) {
		mRecvPort = recvPort;
		LockMask = lockMask;
	}
	
	public void startRecv(final BroadcastListener listener) {
		// The method only starts receiving when no socket is bound, so calling open a second time
		// does nothing until stopRecv has run.
		if (mRecvSocket == null) {
			if (mRecvLock != null) {
				try {
					mRecvLock.release();
				} catch (Exception e) {
				}
				mRecvLock = null;
			}
			
			if(mRecvSocket != null){
				try {
					mRecvSocket.close();
					mRecvSocket = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			try {
				// The multicast lock is acquired before the socket is bound. Some Wi-Fi drivers
				// discard datagrams sent to broadcast or multicast addresses unless such a lock is
				// held.
				WifiManager wifimgr = (WifiManager)AppActivity.mActivity.getSystemService(Context.WIFI_SERVICE);
				mRecvLock = wifimgr.createMulticastLock(LockMask);
				mRecvLock.acquire();
				mRecvSocket = new DatagramSocket(mRecvPort);
			} catch (IOException e) {
				// This path is taken when the port cannot be bound, for example because it is
				// already in use. The lock acquired just before is released so that it is not held
				// with no socket.
				mRecvLock.release();
				mRecvLock = null;
				if (mClientListener != null) {
					// A setup failure is reported as ERROR_OPEN, and no receive thread is started.
					mClientListener.onError(ERROR_OPEN);
				}
				return;
			}
			
			mRecving = true;
			mThread = new Thread() {
				@Override
				public void run() {
					if (mClientListener != null) {
						// onOpen is called from the receive thread, so it may arrive after
						// startRecv has returned.
						mClientListener.onOpen();
					}
					while (mRecving) {
						try {
							// Datagrams longer than 1024 bytes are cut off.
							byte[] buf = new byte[1024];
							DatagramPacket recvPack = new DatagramPacket(buf, buf.length);
							mRecvSocket.receive(recvPack);
							// getLength is the number of bytes actually received, so the Packet
							// skips the unused tail of the 1024-byte buffer.
							Packet pak = new Packet(recvPack.getData(), recvPack.getLength());
							listener.receive(pak);
						} catch (IOException e) {
							e.printStackTrace();
							if (mClientListener != null) {
								// Receive errors are reported as ERROR_RECV, and the loop keeps going while
								// mRecving is true.
								mClientListener.onError(ERROR_RECV);
							}
						}
					}
				}
			};
			mThread.start();
		}
	}
	
	/**
	 * Clearing mRecving and closing the socket ends the receive loop.
	 */
	public void stopRecv() {
		// If no lock is held, release fails on a null reference and the empty catch swallows that,
		// so stopRecv can be called at any time.
		try {
			mRecvLock.release();
		} catch (Exception e) {
		}
		mRecvLock = null;
		// mRecving is cleared before the socket is closed. The receive that is unblocked by the
		// close throws, which may report ERROR_RECV once, and the loop then sees false and exits.
		mRecving = false;
		if (mRecvSocket != null) {
			try {
				mRecvSocket.close();
				mRecvSocket = null;
				mThread = null;
			} catch (Exception e) {
				e.printStackTrace();
				
			}
		}
	}

	@Override
	public void setClientListener(ClientListener listener) {
		mClientListener = listener;
	}

	@Override
	public void open() {
		startRecv(new BroadcastListener() {
			@Override
			public void receive(Packet packet) {
				if (mClientListener != null) {
					mClientListener.onRecv(packet);
				}
			}
		});
	}

	@Override
	public void close() {
		stopRecv();
		if (mClientListener != null) {
			mClientListener.onClose();
		}
	}

	@Override
	public void send(Packet packet) {
		
	}

}
