package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An element of a response under construction. Attribute values are escaped when written,
 * so handlers pass plain text. A null value is written as "" (the app's readers need every
 * attribute present on every repeated element, protocol.md §6.1).
 */
public final class XmlOut {
	private final String name;
	private final Map<String, String> attrs = new LinkedHashMap<>();
	private final List<XmlOut> children = new ArrayList<>();
	private String text;

	public XmlOut(String name) {
		this.name = name;
	}

	public String name() { return name; }

	/** Sets an attribute (null is written as ""); returns this element. */
	public XmlOut attr(String name, Object value) {
		attrs.put(name, value == null ? "" : String.valueOf(value));
		return this;
	}

	/** Sets every entry of the map as an attribute; returns this element. */
	public XmlOut attrs(Map<String, ?> values) {
		for (Map.Entry<String, ?> e : values.entrySet()) attr(e.getKey(), e.getValue());
		return this;
	}

	/** For each name, sets the attribute from the map, or "" when the map lacks it; returns this element. */
	public XmlOut attrs(Map<String, ?> values, String... names) {
		for (String n : names) attr(n, values.get(n));
		return this;
	}

	public String get(String attr) { return attrs.get(attr); }

	/** Adds and returns a new child element. */
	public XmlOut add(String childName) {
		XmlOut c = new XmlOut(childName);
		children.add(c);
		return c;
	}

	/** Adds an existing element as a child; returns this element. */
	public XmlOut add(XmlOut child) {
		children.add(child);
		return this;
	}

	public List<XmlOut> children() { return children; }

	/** Text content (escaped when written); returns this element. */
	public XmlOut text(String t) {
		this.text = t;
		return this;
	}

	void write(StringBuilder b) {
		b.append('<').append(name);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			b.append(' ').append(e.getKey()).append("=\"");
			escape(e.getValue(), true, b);
			b.append('"');
		}
		if (children.isEmpty() && (text == null || text.isEmpty())) {
			b.append("/>");
			return;
		}
		b.append('>');
		if (text != null) escape(text, false, b);
		for (XmlOut c : children) c.write(b);
		b.append("</").append(name).append('>');
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b);
		return b.toString();
	}

	/** XML escaping; in attributes, line breaks and tabs become character references so they survive normalisation. Characters XML cannot carry are dropped. */
	public static void escape(String v, boolean attribute, StringBuilder b) {
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append(attribute ? "&quot;" : "\""); break;
				case '\'': b.append(attribute ? "&apos;" : "'"); break;
				case '\n': b.append(attribute ? "&#10;" : "\n"); break;
				case '\r': b.append(attribute ? "&#13;" : "\r"); break;
				case '\t': b.append(attribute ? "&#9;" : "\t"); break;
				default:
					if (c < 0x20 || c == 0xFFFE || c == 0xFFFF) break;
					b.append(c);
			}
		}
	}
}
