package backend;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed {@code <Request RequestID=… AuthenticationKey=…><Params>…</Params></Request>}.
 * Element and attribute look-ups never return null: a missing element reads as an empty one.
 */
public final class ServiceRequest {
	private final String raw;
	private final String path;
	private final XmlElement request;
	private final BackendState state;
	private static final XmlElement EMPTY = new XmlElement("#empty");

	ServiceRequest(String raw, String path, XmlElement request, BackendState state) {
		this.raw = raw;
		this.path = path;
		this.request = request;
		this.state = state;
	}

	/** RequestID, trimmed. */
	public String id() { return request.value("RequestID"); }

	/** AuthenticationKey as sent, trimmed; "" when absent or "null". */
	public String authKey() { return request.value("AuthenticationKey"); }

	/** The request body as received (after form decoding). */
	public String raw() { return raw; }

	/** The HTTP path it was posted to (shows which of the app's hosts it meant, if the client keeps that in the path). */
	public String path() { return path; }

	public BackendState state() { return state; }

	/** The {@code <Request>} element. */
	public XmlElement request() { return request; }

	/** The {@code <Params>} element (an empty element if absent). */
	public XmlElement params() {
		XmlElement p = request.first("Params");
		return p == null ? EMPTY : p;
	}

	/** First element with this name anywhere in the request, or an empty element. */
	public XmlElement element(String tag) {
		XmlElement e = request.first(tag);
		return e == null ? EMPTY : e;
	}

	/** True when the request has such an element. */
	public boolean hasElement(String tag) { return request.first(tag) != null; }

	/** Every element with this name, in document order. */
	public List<XmlElement> elements(String tag) { return request.all(tag); }

	/** {@link XmlElement#value} of an attribute of the first such element: trimmed, "null" read as "". */
	public String value(String tag, String attr) { return element(tag).value(attr); }

	/** The names asked for with {@code <Lookup Name='…'/>}. */
	public List<String> lookups() {
		List<String> out = new ArrayList<>();
		for (XmlElement l : request.all("Lookup")) {
			String n = l.value("Name");
			if (!n.isEmpty() && !out.contains(n)) out.add(n);
		}
		return out;
	}

	/** The signed-in session of this request's key, or null (key unknown, or not yet bound to a user by 10003). */
	public BackendState.Session session() { return state.session(authKey()); }

	/** The patient of the signed-in session, or null. */
	public Patient patient() {
		BackendState.Session s = session();
		return s == null ? null : state.patient(s.hodoId);
	}

	@Override
	public String toString() { return "Request " + id() + " " + params().children(); }
}
