/*
 * Converts an XML string to a JSONObject with a pull parser. convert handles each top-level
 * element and readElement recurses into children, and both merge repeated names with accumulate.
 * An element's attributes and children share one object, so an attribute and a child with the same
 * name end up in one array.
 */
package com.lanveria.entity.common;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML 转 JSON：元素名为键，重复的元素成数组，属性为键，文本为值。
 */
public class Xml2Json {

	/**
	 * 元素既有属性或子元素又有文本时，文本放在 "content" 键下。
	 */
	public static JSONObject convert(String xml) throws XmlPullParserException, IOException, JSONException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		JSONObject json = new JSONObject();
		int type;
		while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				// readElement stops on this element's end tag, so the loop carries on after the
				// whole element.
				json.accumulate(name, readElement(parser));
			}
		}
		return json;
	}

	/**
	 * 读一个元素直到它的结束标签。只有文本的元素返回文本（去掉首尾空白），否则返回 JSONObject。
	 */
	private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			obj.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int type;
		// Each nested START_TAG is consumed by the recursive call up to its own END_TAG, so the
		// first END_TAG this loop sees belongs to this element.
		while ((type = parser.next()) != XmlPullParser.END_TAG) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				obj.accumulate(name, readElement(parser));
			} else if (type == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		String content = text.toString().trim();
		// Example: <a>x</a> gives "x", <a id="1">x</a> gives {"id":"1","content":"x"}, <a/> gives
		// "", and text split by children, as in <a>p<b/>q</a>, joins to "pq".
		if (obj.length() == 0) {
			return content;
		}
		if (content.length() > 0) {
			obj.put("content", content);
		}
		return obj;
	}
}
