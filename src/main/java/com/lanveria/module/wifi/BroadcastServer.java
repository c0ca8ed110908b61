/*
 * Announces a server on the local network with a UDP broadcast once a second, and sends a closing
 * notice when it stops. open calls startBroadcast, which reads the local IP once and schedules a
 * Timer. The Timer calls broadCast, which sends a JSON object with ip, port and name to the subnet
 * broadcast address from getBroadcastAddress. close calls stopBroadcast, which cancels the Timer
 * and calls broadcastEnd to send a JSON object with ip and closing set to true. Both senders are
 * synchronized, so a timer send still in progress and the closing send never use mSendSocket at
 * the same time.
 */
package com.lanveria.module.wifi;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.net.IServer;
import com.lanveria.net.Packet;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastServer implements IServer {
	
	private ServerListener 			mServerListener;
	public int 							mPort 		= 12626;					//端口
	private DatagramSocket 				mSendSocket;					//接受/发送，端口
	private boolean						mBroadCasting = false;	//是否在广播
	private Timer						mTimer;
	private String						mIP;
	
	/**
	 * port is the server port named inside each announcement. cast_port is the UDP port the
	 * datagrams go to.
	 */
	public BroadcastServer(final int port, final int cast_port) {
		mPort 		= port;
		mCastPort 	= cast_port;
	}
	
	/**
	 * 发送一次广播
	 */
	public synchronized void broadCast(String ip, int port, String name, int cast_port) throws SocketException {
		mCastPort = cast_port;
		// Each announcement opens a new socket bound to the same port it sends to, and closes it
		// in the finally block. If that port cannot be bound, the SocketException leaves this
		// method and the timer task catches it.
		mSendSocket = new DatagramSocket(mCastPort);
		mSendSocket.setBroadcast(true);
		JSONObject json = new JSONObject();
		try {
			json.put("ip", ip);
			json.put("port", port);
			json.put("name", name);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		byte[] sendByte = null;
		try {
			sendByte = json.toString().getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		InetAddress b_host = null;
		try {
			b_host = getBroadcastAddress();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DatagramPacket dp = new DatagramPacket(sendByte, sendByte.length);
		dp.setAddress(b_host);
		dp.setPort(mCastPort);
		try {
			mSendSocket.send(dp);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSendSocket.disconnect();
			mSendSocket.close();
			mSendSocket = null;
		}
	}
	
	/**
	 * 关闭广播
	 */
	public synchronized void broadcastEnd() {
		try {
			if (mSendSocket != null) {
				mSendSocket.disconnect();
				mSendSocket.close();
				mSendSocket = null;
			}
			// The closing socket binds local port 22626, while the datagram it sends still goes to
			// mCastPort.
			mSendSocket = new DatagramSocket(22626);
			mSendSocket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		if (mSendSocket != null) {
			JSONObject json = new JSONObject();
			try {
				json.put("ip", APNUtil.getLocalIpAddress());
				json.put("closing", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			byte[] sendByte = json.toString().getBytes();
			DatagramPacket dp = new DatagramPacket(sendByte, sendByte.length);
			InetAddress b_host = null;
			try {
				b_host = getBroadcastAddress();
			} catch (IOException e) {
				e.printStackTrace();
			}
			dp.setAddress(b_host);
			dp.setPort(mCastPort);
			if (mSendSocket != null) {
				try {
					mSendSocket.send(dp);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mSendSocket.disconnect();
				mSendSocket.close();
				mSendSocket = null;
			}
		}
	}

	/**
	 * 获取广播地址
	 */
	public static InetAddress getBroadcastAddress() throws IOException {
		WifiManager wifi = (WifiManager) AppActivity.mActivity.getSystemService(Context.WIFI_SERVICE);
	    DhcpInfo dhcp = wifi.getDhcpInfo();
	    if(dhcp!=null){
	    	int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		    byte[] quads = new byte[4];
		    for (int k = 0; k < 4; k++) {
		    	quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		    }
		    return InetAddress.getByAddress(quads);  
	    }else{
	    	// Without DHCP information the method returns null, and callers then set a null
	    	// destination on the packet.
	    	return null;
	    }
	}

	@Override
	public void setServerListener(ServerListener listener) {
		mServerListener = listener;
	}

	@Override
	public void open() {
		startBroadcast();
		if (mServerListener != null) {
			mServerListener.onOpen();
		}
	}

	@Override
	public void close() {
		stopBroadcast();
		if (mServerListener != null) {
			mServerListener.onClose();
		}
	}

	@Override
	public void send(Packet packet) {
		
	}
	
	/**
	 * 每1s 广播一次
	 */
	public void startBroadcast() {
		// A second call while broadcasting does nothing, so only one Timer is ever active.
		if (!mBroadCasting) {
			mBroadCasting = true;
			mIP = APNUtil.getLocalIpAddress();
			if (mTimer != null) {
				mTimer.cancel();
			}
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						BroadcastServer.this.broadCast(mIP, mPort, android.os.Build.MODEL, mCastPort);
					} catch (SocketException e) {
						e.printStackTrace();
					}
				}
			}, 500, 1000);
		}
	}
	
	public void stopBroadcast() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		broadcastEnd();
		// mBroadCasting is cleared only after the closing notice has been sent, so startBroadcast
		// can run again afterwards.
		mBroadCasting = false;
	}

	public int mCastPort;					//广播发送、接收端口, 广播中带着server端口
}
