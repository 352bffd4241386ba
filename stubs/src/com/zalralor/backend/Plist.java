/*
 * Stand-in for the app's backend (see README, "Stand-ins"): reads and writes the plist XML that the backend speaks.
 * dict becomes a LinkedHashMap, array an ArrayList, every scalar a String.
 */
package com.zalralor.backend;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class Plist {

    private Plist() {
    }

    public static Object read(InputStream in) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element root = f.newDocumentBuilder().parse(in).getDocumentElement();
        return value(first(root));
    }

    private static Element first(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                return (Element) c;
            }
        }
        return null;
    }

    private static Object value(Element e) {
        if (e == null) {
            return null;
        }
        switch (e.getTagName()) {
            case "dict": {
                Map<String, Object> map = new LinkedHashMap<>();
                String key = null;
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (!(c instanceof Element)) {
                        continue;
                    }
                    Element ce = (Element) c;
                    if (ce.getTagName().equals("key")) {
                        key = ce.getTextContent();
                    } else if (key != null) {
                        map.put(key, value(ce));
                        key = null;
                    }
                }
                return map;
            }
            case "array": {
                List<Object> list = new ArrayList<>();
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) {
                        list.add(value((Element) c));
                    }
                }
                return list;
            }
            case "true":
            case "false":
                return e.getTagName();
            default:
                return e.getTextContent();
        }
    }

    public static String write(Object o) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
        write(sb, o);
        return sb.append("</plist>\n").toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append("<dict>\n");
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                sb.append("<key>").append(escape(e.getKey())).append("</key>");
                write(sb, e.getValue());
            }
            sb.append("</dict>\n");
        } else if (o instanceof List) {
            sb.append("<array>\n");
            for (Object c : (List<Object>) o) {
                write(sb, c);
            }
            sb.append("</array>\n");
        } else {
            sb.append("<string>").append(escape(String.valueOf(o))).append("</string>\n");
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Deep copy, so that a request's filtering never touches the stored rows. */
    @SuppressWarnings("unchecked")
    public static Object copy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
                m.put(e.getKey(), copy(e.getValue()));
            }
            return m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object c : (List<Object>) o) {
                l.add(copy(c));
            }
            return l;
        }
        return o;
    }
}
