/*
 * Listens for RFCOMM connections under the shared UUID and the record name given at construction.
 * open creates the server socket once and starts an accept thread. Each accepted socket becomes a
 * Client, which is added to clients, sends its handshake, is passed to onAccept and then starts
 * its read loop. send writes a packet to every accepted Client, and close shuts the server socket,
 * which ends the accept loop.
 */
package com.lanveria.module.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.lanveria.net.IServer;
import com.lanveria.net.Packet;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class Server implements IServer {
	BluetoothServerSocket mSocket;
	BluetoothAdapter mAdapter;
	ServerListener mListener;
	String mName;
	/**
	 * A copy-on-write set lets send iterate while the accept thread adds Clients.
	 */
	Set<Client> clients = new CopyOnWriteArraySet<Client>();

	Server(String name) {
		mName = name;
	}

	public void setServerListener(ServerListener listener) {
		mListener = listener;
	}

	public void open() {
		if (null == mSocket) {
			try {
				mAdapter = BluetoothAdapter.getDefaultAdapter();
				// The name labels the service record, and the UUID from init is what peers look
				// up.
				mSocket = mAdapter.listenUsingRfcommWithServiceRecord(mName, BluetoothUnit.instance().getUUID());
			} catch (IOException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.onError(ERROR_OPEN);
				}
				return;
			}
			startAccept();
		}
	}

	public void close() {		
		if (null != mThread) {
			mThread.interrupt();
			mThread = null;
		}
		if (null != mSocket) {
			try {
				mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mSocket = null;
			if (mListener != null) {
				mListener.onClose();
			}
		}		
	}

	public void send(Packet pak) {
		for (Client client : clients) {
			client.send(pak);
		}
	}

	Thread mThread;
	public void startAccept() {
		if (null != mSocket) {
			mThread = new Thread() {
				public void run() {
					while (true) {
						BluetoothSocket socket;
						try {
							// Blocks until a peer connects. close() shuts the server socket, which
							// makes this throw, ending the loop with ERROR_OPEN.
							socket = mSocket.accept();
						} catch (IOException e) {
							e.printStackTrace();
							if (mListener != null) {
								mListener.onError(ERROR_OPEN);
							}
							break;
						}

						if (null != socket) {
							Client client = new Client(socket);							
							clients.add(client);
							//connect is ok.
							//send first packet
							client.sendFirstPacket();
							// onAccept runs before startRecv, so the listener can attach a
							// ClientListener before the peer's handshake is read and checked.
							if (mListener != null) {
								mListener.onAccept(client);
							}
							client.startRecv();
						}
					}
				};
			};
			mThread.start();
		}
	}

}
