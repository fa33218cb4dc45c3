package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One element of a request, as read by the lenient parser {@link #parse(String)}.
 *
 * <p>The app builds its request XML by string concatenation (protocol.md §1.2), so the parser
 * must accept what a strict XML parser rejects: raw {@code &} in values (install referrers,
 * the 1261 preference dump), attribute values quoted with either quote and containing the
 * other or even the same quote, spaces around {@code =}, unclosed elements and stray text.
 * It never throws; whatever it cannot read as markup it keeps as text.
 */
public final class XmlElement {
	private final String name;
	private final Map<String, String> attrs = new LinkedHashMap<>();
	private final List<XmlElement> children = new ArrayList<>();
	private final StringBuilder text = new StringBuilder();
	private XmlElement parent;

	public XmlElement(String name) {
		this.name = name;
	}

	public String name() { return name; }
	public XmlElement parent() { return parent; }
	public Map<String, String> attributes() { return Collections.unmodifiableMap(attrs); }
	public List<XmlElement> children() { return Collections.unmodifiableList(children); }
	public String text() { return text.toString(); }

	/** True when the attribute is present (exact name, else ignoring case). */
	public boolean has(String attr) {
		return raw(attr) != null;
	}

	/** The attribute value as sent (entities decoded), or "" when absent. Exact name first, then ignoring case. */
	public String attr(String attr) {
		String v = raw(attr);
		return v == null ? "" : v;
	}

	/**
	 * The trimmed attribute value, with the literal text "null" (what Java string
	 * concatenation makes of a null field) read as "".
	 */
	public String value(String attr) {
		String v = attr(attr).trim();
		return v.equals("null") ? "" : v;
	}

	/** {@link #value(String)} of the first of the given names that is present and non-empty. */
	public String valueOf(String... names) {
		for (String n : names) {
			String v = value(n);
			if (!v.isEmpty()) return v;
		}
		return "";
	}

	private String raw(String attr) {
		String v = attrs.get(attr);
		if (v != null) return v;
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			if (e.getKey().equalsIgnoreCase(attr)) return e.getValue();
		}
		return null;
	}

	/** First element with this name in document order, this element included; null if none. Exact name first, then ignoring case. */
	public XmlElement first(String tag) {
		List<XmlElement> all = all(tag);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Every element with this name in document order, this element included (exact name; if none, ignoring case). */
	public List<XmlElement> all(String tag) {
		List<XmlElement> out = new ArrayList<>();
		collect(tag, false, out);
		if (out.isEmpty()) collect(tag, true, out);
		return out;
	}

	/** Direct children with this name. */
	public List<XmlElement> children(String tag) {
		List<XmlElement> out = new ArrayList<>();
		for (XmlElement c : children) if (c.name.equals(tag)) out.add(c);
		return out;
	}

	private void collect(String tag, boolean ignoreCase, List<XmlElement> out) {
		if (ignoreCase ? name.equalsIgnoreCase(tag) : name.equals(tag)) out.add(this);
		for (XmlElement c : children) c.collect(tag, ignoreCase, out);
	}

	@Override
	public String toString() {
		return "<" + name + " " + attrs + (children.isEmpty() ? "/>" : ">…</" + name + ">");
	}

	// ---------------------------------------------------------------- parser

	/** Name of the synthetic element that {@link #parse} returns as the document. */
	public static final String DOCUMENT = "#document";

	private static final Pattern AFTER_VALUE =
			Pattern.compile("\\s*(?:/?>|[A-Za-z_][\\w.:-]*\\s*=|\\z)");

	/** Parses leniently; returns a synthetic {@value #DOCUMENT} element holding the top-level elements. Never throws. */
	public static XmlElement parse(String s) {
		XmlElement doc = new XmlElement(DOCUMENT);
		if (s == null) return doc;
		if (!s.isEmpty() && s.charAt(0) == '\uFEFF') s = s.substring(1);
		XmlElement cur = doc;
		int i = 0, n = s.length();
		while (i < n) {
			int lt = s.indexOf('<', i);
			if (lt < 0) {
				cur.text.append(decode(s.substring(i)));
				break;
			}
			if (lt > i) cur.text.append(decode(s.substring(i, lt)));
			i = lt;
			if (s.startsWith("<?", i)) {
				i = skipPast(s, i, "?>");
			} else if (s.startsWith("<!--", i)) {
				i = skipPast(s, i, "-->");
			} else if (s.startsWith("<![CDATA[", i)) {
				int end = s.indexOf("]]>", i + 9);
				if (end < 0) end = n;
				cur.text.append(s, i + 9, end);
				i = Math.min(n, end + 3);
			} else if (s.startsWith("<!", i)) {
				i = skipPast(s, i, ">");
			} else if (s.startsWith("</", i)) {
				int gt = s.indexOf('>', i);
				if (gt < 0) gt = n;
				String closing = s.substring(i + 2, gt).trim();
				for (XmlElement e = cur; e != null && e != doc; e = e.parent) {
					if (e.name.equals(closing)) {
						cur = e.parent;
						break;
					}
				}
				i = Math.min(n, gt + 1);
			} else if (i + 1 < n && isNameStart(s.charAt(i + 1))) {
				int j = i + 1;
				while (j < n && isNameChar(s.charAt(j))) j++;
				XmlElement el = new XmlElement(s.substring(i + 1, j));
				el.parent = cur;
				cur.children.add(el);
				boolean selfClosing = false;
				// attributes
				while (true) {
					while (j < n && Character.isWhitespace(s.charAt(j))) j++;
					if (j >= n) break;
					char c = s.charAt(j);
					if (c == '>') { j++; break; }
					if (c == '/' && j + 1 < n && s.charAt(j + 1) == '>') { selfClosing = true; j += 2; break; }
					if (!isNameStart(c)) { j++; continue; }
					int a = j;
					while (j < n && isNameChar(s.charAt(j))) j++;
					String an = s.substring(a, j);
					int k = j;
					while (k < n && Character.isWhitespace(s.charAt(k))) k++;
					if (k >= n || s.charAt(k) != '=') {
						el.attrs.putIfAbsent(an, "");
						continue;
					}
					k++;
					while (k < n && Character.isWhitespace(s.charAt(k))) k++;
					if (k < n && (s.charAt(k) == '\'' || s.charAt(k) == '"')) {
						char q = s.charAt(k);
						int end = closingQuote(s, k + 1, q);
						el.attrs.putIfAbsent(an, decode(s.substring(k + 1, end)));
						j = Math.min(n, end + 1);
					} else {
						int e = k;
						while (e < n && !Character.isWhitespace(s.charAt(e)) && s.charAt(e) != '>'
								&& !(s.charAt(e) == '/' && e + 1 < n && s.charAt(e + 1) == '>')) e++;
						el.attrs.putIfAbsent(an, decode(s.substring(k, e)));
						j = e;
					}
				}
				if (!selfClosing) cur = el;
				i = j;
			} else {
				cur.text.append('<');
				i++;
			}
		}
		return doc;
	}

	/**
	 * The closing quote of a value that starts at {@code from}: the first quote character that
	 * is followed by the end of the tag, another attribute or the end of input. Values that
	 * contain the quote character themselves (unescaped user text, preference dumps) are read
	 * whole this way. Falls back to the first quote, or the end of input.
	 */
	private static int closingQuote(String s, int from, char q) {
		int first = s.indexOf(q, from);
		if (first < 0) return s.length();
		Matcher m = AFTER_VALUE.matcher(s);
		for (int p = first; p >= 0; p = s.indexOf(q, p + 1)) {
			m.region(p + 1, s.length());
			if (m.lookingAt()) return p;
		}
		return first;
	}

	private static int skipPast(String s, int from, String end) {
		int e = s.indexOf(end, from + 2);
		return e < 0 ? s.length() : e + end.length();
	}

	private static boolean isNameStart(char c) {
		return Character.isLetter(c) || c == '_' || c == ':';
	}

	private static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '-' || c == '.';
	}

	/** Decodes the five XML entities and numeric references; any other '&' is kept as it is. */
	public static String decode(String v) {
		if (v.indexOf('&') < 0) return v;
		StringBuilder b = new StringBuilder(v.length());
		int i = 0, n = v.length();
		while (i < n) {
			char c = v.charAt(i);
			if (c == '&') {
				int semi = v.indexOf(';', i);
				if (semi > i + 1 && semi - i <= 10) {
					String ent = v.substring(i + 1, semi);
					String rep = null;
					switch (ent.toLowerCase(Locale.ROOT)) {
						case "amp": rep = "&"; break;
						case "lt": rep = "<"; break;
						case "gt": rep = ">"; break;
						case "quot": rep = "\""; break;
						case "apos": rep = "'"; break;
						default:
							try {
								if (ent.startsWith("#x") || ent.startsWith("#X"))
									rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
								else if (ent.startsWith("#"))
									rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
							} catch (RuntimeException ignored) {
								rep = null;
							}
					}
					if (rep != null) {
						b.append(rep);
						i = semi + 1;
						continue;
					}
				}
			}
			b.append(c);
			i++;
		}
		return b.toString();
	}
}
