package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The {@code <Response>} a handler fills in. It always carries RequestID, FunctionStatus,
 * Message and TransactionID (protocol.md §1.3, §6.1); FunctionStatus starts as "1".
 *
 * <pre>
 * resp.ok("Saved").transactionId(id);
 * resp.add("SignInResponse").attr("AuthenticationKey", key).attr("OTP", "");
 * resp.fail("Verification failed");
 * resp.rootAttr("URL", url);          // extra attribute on &lt;Response&gt;
 * </pre>
 *
 * Lookup lists asked for with {@code <Lookup Name='…'/>} are appended by the core after the
 * handler returns, unless the handler called {@link #addLookup} itself or
 * {@link #skipLookups()}.
 */
public final class ServiceResponse {
	private final XmlOut root = new XmlOut("Response");
	private final Map<String, String> head = new LinkedHashMap<>();
	private boolean lookupsDone;

	public ServiceResponse(String requestId) {
		head.put("RequestID", requestId == null ? "" : requestId);
		head.put("FunctionStatus", "1");
		head.put("Message", "");
		head.put("TransactionID", "");
	}

	public ServiceResponse status(String functionStatus) { head.put("FunctionStatus", functionStatus); return this; }
	public ServiceResponse message(String message) { head.put("Message", message == null ? "" : message); return this; }
	public ServiceResponse transactionId(Object id) { head.put("TransactionID", id == null ? "" : String.valueOf(id)); return this; }

	/** FunctionStatus "1" with this Message. */
	public ServiceResponse ok(String message) { return status("1").message(message); }

	/** FunctionStatus "0" with this Message. */
	public ServiceResponse fail(String message) { return status("0").message(message); }

	/** Any further attribute of {@code <Response>} (URL, StateID, PPM_ID_PK, MoreCommentsFlag, …). */
	public ServiceResponse rootAttr(String name, Object value) { head.put(name, value == null ? "" : String.valueOf(value)); return this; }

	public String status() { return head.get("FunctionStatus"); }
	public String message() { return head.get("Message"); }
	public String rootAttr(String name) { return head.get(name); }

	/** Adds and returns a data element directly under {@code <Response>}. */
	public XmlOut add(String name) { return root.add(name); }

	/** Adds an element built elsewhere. */
	public ServiceResponse add(XmlOut element) { root.add(element); return this; }

	/** The data elements added so far. */
	public java.util.List<XmlOut> elements() { return root.children(); }

	/** Appends {@code <Lookup Name="group"><List><Item ID Text/>…</List>…</Lookup>} from the state's lookup lists, and marks lookups as handled. */
	public ServiceResponse addLookup(BackendState state, String group) {
		return addLookup(state, group, java.util.Collections.emptyMap());
	}

	/** As {@link #addLookup(BackendState, String)}, with the lists named in {@code own} answered from there instead. */
	public ServiceResponse addLookup(BackendState state, String group, Map<String, java.util.List<Map<String, String>>> own) {
		lookupsDone = true;
		XmlOut wrapper = new XmlOut("Lookup").attr("Name", group);
		for (Map.Entry<String, java.util.List<Map<String, String>>> list : state.lookupGroup(group).entrySet()) {
			XmlOut l = wrapper.add(list.getKey());
			for (Map<String, String> item : own.getOrDefault(list.getKey(), list.getValue())) {
				l.add("Item").attr("ID", item.get("ID")).attr("Text", item.get("Text"));
			}
		}
		root.add(wrapper);
		return this;
	}

	/** Stops the core from appending the requested lookups. */
	public ServiceResponse skipLookups() { lookupsDone = true; return this; }

	boolean lookupsDone() { return lookupsDone; }

	public String toXml() {
		XmlOut r = new XmlOut("Response").attrs(head);
		for (XmlOut c : root.children()) r.add(c);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		r.write(b);
		return b.toString();
	}
}
