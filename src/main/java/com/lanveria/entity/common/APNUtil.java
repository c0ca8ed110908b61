/*
 * Finds the device's IPv4 address by walking every network interface and each of its addresses, in
 * the order the platform lists them.
 */
package com.lanveria.entity.common;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 本机网络地址。
 */
public class APNUtil {

	/**
	 * 第一个非回环的 IPv4 地址，没有时返回 null。
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces can return null when the device has no interfaces; the loop
			// then never runs and the method returns null.
			while (nets != null && nets.hasMoreElements()) {
				Enumeration<InetAddress> addrs = nets.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					// The first match wins, so which address comes back on a device with several
					// networks depends on the listing order.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A SocketException is only printed, and the method then returns null as in the
			// no-address case.
			e.printStackTrace();
		}
		return null;
	}
}
