package com.lanveria.net;

import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Records listener calls as text for the net tests; an accepted client reports here too.
 */
public class NetRecorder implements IClient.ClientListener, IServer.ServerListener {
	public final LinkedBlockingQueue<String> q = new LinkedBlockingQueue<String>();
	public IClient accepted;
	public void onOpen() { q.add("open"); }
	public void onConnect() { q.add("connect"); }
	public void onClose() { q.add("close"); }
	public void onSend(Packet p) {}
	public void onRecv(Packet p) { q.add("recv:" + p); }
	public void onError(int e) { q.add("error:" + e); }
	public void onAccept(IClient c) {
		c.setClientListener(this);
		accepted = c;
		q.add("accept");
	}

	/** Waits up to 5 s for the event, passing over others. */
	public void expect(String e) throws InterruptedException {
		for (String s; (s = q.poll(5, TimeUnit.SECONDS)) != null;) {
			if (s.equals(e)) {
				return;
			}
		}
		fail("no " + e);
	}
}
