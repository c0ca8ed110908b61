/*
 * Tests the Wi-Fi units over loopback with real sockets. It covers a client and server exchanging
 * framed packets, a server sending while a new peer joins, UDP discovery that reports a server
 * closing and can reopen on the same port, and SocketBase reading split, timed-out, empty and bad
 * frames. NetRecorder turns each listener callback into a line such as recv:ping, and the tests
 * call expect for each line in the order it must arrive.
 */
package com.lanveria.module.wifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.lanveria.entity.common.APNUtil;
import com.lanveria.made.AppGame;
import com.lanveria.net.IClient;
import com.lanveria.net.IServer;
import com.lanveria.net.NetModule;
import com.lanveria.net.NetRecorder;
import com.lanveria.net.Packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiNetTest {

	@Test
	public void connectionCarriesPacketsBothWays() throws Exception {
		Robolectric.buildActivity(AppGame.class).setup();
		Bundle b = new Bundle();
		// Binds port 0 to get a free port, then releases it for the units to use.
		ServerSocket free = new ServerSocket(0);
		b.putInt("port", free.getLocalPort());
		free.close();
		b.putString("ip", "127.0.0.1");
		NetRecorder sr = new NetRecorder(), cr = new NetRecorder();
		IClient client = NetModule.newClient("Client", b);
		client.setClientListener(cr);
		client.open(); // no server yet
		// Opening with nothing listening reports error 4, and sending before any connection
		// reports error 1.
		cr.expect("error:4");
		client.send(new Packet("early"));
		cr.expect("error:1");
		IServer server = NetModule.newServer("Server", b);
		server.setServerListener(sr);
		server.open();
		sr.expect("open");
		client.open();
		cr.expect("connect");
		sr.expect("accept");
		client.send(new Packet("ping"));
		sr.expect("recv:ping");
		server.send(new Packet("pong"));
		cr.expect("recv:pong");
		client.close();
		cr.expect("close");
		// The peer closing its end shows on the server as error 5. Closing the accepted connection
		// afterwards reports close.
		sr.expect("error:5");
		sr.accepted.close();
		sr.expect("close");
		server.send(new Packet("late")); // a closed client sends nothing
		server.close();
		sr.expect("close");
	}

	@Test
	public void serverSendsWhileAPeerConnects() throws Exception {
		ServerSocket free = new ServerSocket(0);
		final int port = free.getLocalPort();
		free.close();
		final List<Socket> peers = new ArrayList<Socket>();
		NetRecorder r = new NetRecorder() {
			@Override
			public void onSend(Packet p) {
				try {
					// Once two peers are in, connects a third from inside the send callback and
					// waits for its accept, so the client list grows while send is still walking
					// through it.
					if (peers.size() == 2) { // a third peer is accepted in the middle of a send
						peers.add(new Socket("127.0.0.1", port));
						expect("accept");
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		Server server = new Server(port);
		server.setServerListener(r);
		server.open();
		for (int i = 0; i < 2; i++) {
			peers.add(new Socket("127.0.0.1", port));
			r.expect("accept");
		}
		server.send(new Packet("all"));
		// send must finish without failing, and the late peer must be counted.
		assertEquals(3, server.getClientsNum());
		server.close();
	}

	@Test
	public void discoveryHearsClosingAndKeepsItsPort() throws Exception {
		AppGame game = Robolectric.buildActivity(AppGame.class).setup().get();
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = 0x0100007F; // 127.0.0.1
		dhcp.netmask = 0xFF; // 255.0.0.0
		shadowOf((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
		final DatagramSocket udp = new DatagramSocket();
		final int port = udp.getLocalPort();
		udp.close();
		Bundle b = new Bundle();
		b.putInt("port", port);
		// Both keys get the same free UDP port, so the server's announcements reach this client.
		b.putInt("cast_port", port);
		NetRecorder r = new NetRecorder();
		IClient client = NetModule.newClient("BroadcastClient", b);
		client.setClientListener(r);
		client.open();
		r.expect("open");
		IServer server = NetModule.newServer("BroadcastServer", b);
		server.open();
		// Closing the server announces this host's IP with closing set to true, and the client
		// reports it.
		server.close();
		r.expect("recv:" + new JSONObject().put("ip", APNUtil.getLocalIpAddress()).put("closing", true));
		// A server on another host: its announcements reach the client's port every 100 ms.
		final String ad = "{\"ip\":\"127.0.0.1\",\"port\":1,\"name\":\"x\"}";
		final DatagramSocket other = new DatagramSocket();
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					other.send(new DatagramPacket(ad.getBytes("UTF-8"), ad.length(), InetAddress.getByName("127.0.0.1"), port));
				} catch (Exception e) {
				}
			}
		}, 0, 100);
		r.expect("recv:" + ad);
		client.close();
		r.expect("close");
		// the JVM frees the port once the blocked receive has left
		for (int i = 0; i < 100 && !bindable(port); i++) {
			Thread.sleep(20);
		}
		// Reopening binds the same port again once it is free.
		client.open();
		r.expect("open");
		r.expect("recv:" + ad);
		r.expect("recv:" + ad); // one may come from the socket before the close
		client.close();
		timer.cancel();
		other.close();
	}

	private static boolean bindable(int port) {
		// Binds and releases the port. A failed bind means the port is still held.
		try {
			new DatagramSocket(port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void framingReadsSplitEmptyAndBadLengths() throws Exception {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		o.write(new Packet("hello world").getData());
		o.write(new Packet("").getData());
		// A length of -2, which follows the empty frame, read as a 4-byte big-endian int.
		o.write(new byte[] { -1, -1, -1, -2 });
		final InputStream in = new FilterInputStream(new ByteArrayInputStream(o.toByteArray())) {
			int pos, calls;
			@Override
			public int read(byte[] buf, int off, int len) throws IOException {
				// Every second read throws a timeout until the first frame's 15 bytes (4 length
				// bytes and 11 text bytes) have passed, and each read returns at most 2 bytes.
				// recv must therefore retry and join the pieces.
				if (pos < 15 && calls++ % 2 == 1) {
					throw new SocketTimeoutException(); // the first packet comes slowly
				}
				int n = super.read(buf, off, Math.min(len, 2));
				pos += Math.max(n, 0);
				return n;
			}
		};
		SocketBase sb = new SocketBase();
		sb.setSocket(new Socket() {
			@Override
			public InputStream getInputStream() {
				return in;
			}
			@Override
			public OutputStream getOutputStream() {
				// The test only reads, so no output stream is needed.
				return null;
			}
		});
		NetRecorder r = new NetRecorder();
		// Wrapping the SocketBase in a Client attaches the recorder to its reads.
		new Client(sb).setClientListener(r);
		assertEquals("hello world", sb.recv().toString());
		// An empty frame gives the shared emptyPacket, a negative length gives errorPacket, and
		// end of stream gives endPacket. Only the text frame reaches the listener.
		assertSame(SocketBase.emptyPacket, sb.recv());
		assertSame(SocketBase.errorPacket, sb.recv());
		assertSame(SocketBase.endPacket, sb.recv());
		assertEquals("[recv:hello world]", r.q.toString());
	}
}
