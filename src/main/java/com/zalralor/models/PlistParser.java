package com.zalralor.models;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the plist XML the backend and the static config speak: a dict becomes a HashMap, an array an
 * ArrayList, every other value its text as a String.
 */
public final class PlistParser {

	/**
	 * The document element is only a wrapper; the value is its first element child, and with none
	 * the result is null.
	 */
	public static Object parse(InputStream in) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		return value(firstElement(root));
	}

	private static Element firstElement(Node node) {
		for (Node c = node.getFirstChild(); c != null; c = c.getNextSibling()) {
			if (c instanceof Element) {
				return (Element) c;
			}
		}
		return null;
	}

	/**
	 * Dicts map each key element to the next non-key element, arrays keep child order, and any
	 * other element yields its text.
	 */
	private static Object value(Element e) {
		if (e == null) {
			return null;
		}
		String tag = e.getTagName();
		if (tag.equals("dict")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String key = null;
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element) {
					Element ce = (Element) c;
					// A key is held until a value element follows; a value with no pending key is
					// skipped, and a second key replaces an unused first one.
					if (ce.getTagName().equals("key")) {
						key = ce.getTextContent();
					} else if (key != null) {
						map.put(key, value(ce));
						// Clearing the key ties each value to one key; a repeated key name
						// overwrites the earlier entry in the map.
						key = null;
					}
				}
			}
			return map;
		} else if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
				if (c instanceof Element) {
					list.add(value((Element) c));
				}
			}
			return list;
		} else if (tag.equals("true") || tag.equals("false")) {
			// Boolean elements carry no text, so their tag name, "true" or "false", becomes the
			// value.
			return tag;
		}
		return e.getTextContent();
	}

	private PlistParser() {}
}
