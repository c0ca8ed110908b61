/*
 * Holds its own copy of a payload made from a UTF-8 string, a JSON object's text or bytes. It
 * frames the payload with a 4-byte big-endian length for sending, and byte2int reads such a length
 * back.
 */
package com.lanveria.net;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 数据包：发送时为4字节大端长度加数据。
 */
public class Packet {

	private byte[] mData;

	public Packet(String str) {
		this(toBytes(str));
	}

	public Packet(JSONObject json) {
		this(json.toString());
	}

	public Packet(byte[] data) {
		this(data, data.length);
	}

	/**
	 * Only the first length bytes are copied, so a larger read buffer can be passed with its
	 * filled count.
	 */
	public Packet(byte[] data, int length) {
		mData = new byte[length];
		System.arraycopy(data, 0, mData, 0, length);
	}

	private static byte[] toBytes(String str) {
		try {
			return str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str.getBytes();
		}
	}

	/**
	 * 包头（长度）加数据
	 */
	public byte[] getData() {
		int len = mData.length;
		byte[] data = new byte[len + 4];
		// Example: a 300-byte payload gives header bytes 0, 0, 1, 44.
		data[0] = (byte) (len >> 24);
		data[1] = (byte) (len >> 16);
		data[2] = (byte) (len >> 8);
		data[3] = (byte) len;
		System.arraycopy(mData, 0, data, 4, len);
		return data;
	}

	public static int byte2int(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	@Override
	public String toString() {
		try {
			return new String(mData, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(mData);
		}
	}
}
