/*
 * Tests the Bluetooth net units over Robolectric's shadow sockets, with the test playing the
 * remote device: it reads the frames the code writes and feeds frames back. Each side sends a
 * handshake frame made of the unit's UUID followed by its own adapter address, and the connection
 * counts only after it. The tests cover the discovery server, the game server, the discovery
 * client, the game client, and refusal of a handshake that carries the wrong address.
 */
package com.lanveria.module.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.lanveria.made.AppActivity;
import com.lanveria.made.AppGame;
import com.lanveria.net.IClient;
import com.lanveria.net.IServer;
import com.lanveria.net.NetModule;
import com.lanveria.net.NetRecorder;
import com.lanveria.net.Packet;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class BluetoothNetTest {

	/**
	 * ME is this adapter's address, and PEER is the simulated remote device's address.
	 */
	static final String ME = "00:11:22:33:44:55", PEER = "AA:BB:CC:DD:EE:FF";
	String uuid;
	BluetoothDevice peer;

	@Before
	public void setUp() {
		Robolectric.buildActivity(AppGame.class).setup();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(ME);
		BluetoothUnit.instance().init("LanveriaTestMask");
		// Taken after init, and every handshake frame starts with it.
		uuid = BluetoothUnit.instance().getUUID().toString();
		peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER);
		shadowOf(peer).setName("Peer");
	}

	/** Reads one frame that the code wrote to the socket, waiting up to 5 s. */
	static String read(BluetoothSocket s) throws Exception {
		DataInputStream in = new DataInputStream(shadowOf(s).getOutputStreamSink());
		for (int i = 0; in.available() < 4; i++) {
			assertTrue("no frame", i < 500);
			Thread.sleep(10);
		}
		// A frame is a 4-byte big-endian length followed by that many UTF-8 bytes. The loop polls
		// every 10 ms, up to 500 times, until the length has arrived.
		byte[] b = new byte[in.readInt()];
		in.readFully(b);
		return new String(b, "UTF-8");
	}

	static void write(BluetoothSocket s, String text) throws Exception {
		// Uses Packet framing, the same framing the code reads.
		shadowOf(s).getInputStreamFeeder().write(new Packet(text).getData());
		shadowOf(s).getInputStreamFeeder().flush();
	}

	IClient client(NetRecorder r) {
		Bundle b = new Bundle();
		b.putString("ip", PEER);
		IClient c = NetModule.newClient("Client", b);
		c.setClientListener(r);
		c.open();
		return c;
	}

	/** Opens a discovery that finds the peer. */
	IClient scan(NetRecorder r) {
		IClient c = NetModule.newClient("BroadcastClient", new Bundle());
		c.setClientListener(r);
		c.open();
		// Fakes discovery finding the peer, and idling the main looper runs the receiver.
		AppActivity.mActivity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, peer));
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	@Test
	public void discoveryAndPlay() throws Exception {
		IServer cast = NetModule.newServer("BroadcastServer", new Bundle());
		cast.open();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE,
				shadowOf(AppActivity.mActivity).getNextStartedActivity().getAction());
		// Opening asks the user to make the device discoverable. A device that then connects
		// receives this device's handshake.
		assertEquals(uuid + ME, read(shadowOf(((BroadcastServer) cast).mServer.mSocket).deviceConnected(peer)));
		cast.close();

		NetRecorder sr = new NetRecorder();
		IServer server = NetModule.newServer("Server", new Bundle());
		server.setServerListener(sr);
		server.open();
		BluetoothSocket s = shadowOf(((Server) server).mSocket).deviceConnected(peer);
		// accept is reported on the raw connection. connect comes only after the peer's handshake,
		// and then the ping arrives.
		sr.expect("accept");
		write(s, uuid + PEER);
		write(s, "ping");
		sr.expect("connect");
		sr.expect("recv:ping");
		server.send(new Packet("pong"));
		// The server's first frame is its own handshake, and pong follows.
		assertEquals(uuid + ME, read(s));
		assertEquals("pong", read(s));
		server.close();

		NetRecorder cr = new NetRecorder();
		IClient scan = scan(cr);
		BluetoothSocket p = peer.createRfcommSocketToServiceRecord(null);
		// The discovery client probes the found peer with a handshake. The peer's answer makes it
		// report that peer's address, port 0 and name.
		assertEquals(uuid + ME, read(p));
		write(p, uuid + PEER);
		cr.expect("recv:{\"ip\":\"" + PEER + "\",\"port\":0,\"name\":\"Peer\"}");
		// Ending the peer's stream is reported as that address closing.
		shadowOf(p).getInputStreamFeeder().close();
		cr.expect("recv:{\"ip\":\"" + PEER + "\",\"closing\":true}");
		scan.close();

		ShadowBluetoothDevice.reset();
		NetRecorder gr = new NetRecorder();
		IClient game = client(gr);
		p = peer.createRfcommSocketToServiceRecord(null);
		assertEquals(uuid + ME, read(p));
		write(p, uuid + PEER);
		write(p, "pong");
		gr.expect("connect");
		gr.expect("recv:pong");
		game.send(new Packet("ping"));
		// The client's handshake was already read above, so ping comes as the next frame.
		assertEquals("ping", read(p));
		game.close();
		gr.expect("close");
	}

	@Test
	public void handshakeOfAnotherDeviceIsRefused() throws Exception {
		NetRecorder r = new NetRecorder();
		IClient game = client(r);
		write(peer.createRfcommSocketToServiceRecord(null), uuid + ME);
		// The peer answered with ME instead of its own address, so the client reports error 4 and
		// never reports connect.
		r.expect("error:4");
		assertFalse(r.q.contains("connect"));
		game.close();

		// a closed client and a probed device that answers another game's handshake end their workers cleanly
		final List<Throwable> died = new ArrayList<Throwable>();
		// Collects any exception that escapes a worker thread, so the test can assert that none
		// happened.
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				died.add(e);
			}
		});
		client(r).close(); // closed before its worker has begun
		ShadowBluetoothDevice.reset();
		IClient scan = scan(r);
		BluetoothSocket p = peer.createRfcommSocketToServiceRecord(null);
		assertEquals(uuid + ME, read(p));
		write(p, uuid + ME);
		// Waits up to 2 s for the probe to end.
		for (int i = 0; i < 200 && probing(); i++) {
			Thread.sleep(10);
		}
		assertFalse(probing());
		Thread.setDefaultUncaughtExceptionHandler(old);
		assertEquals("[]", died.toString());
		scan.close();
	}

	static boolean probing() {
		for (StackTraceElement[] st : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : st) {
				// Looks for any live thread with a frame of Client's nested class $1 on its stack.
				if (e.getClassName().equals(Client.class.getName() + "$1")) {
					return true;
				}
			}
		}
		return false;
	}
}
