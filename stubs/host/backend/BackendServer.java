package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: an HTTP server on 127.0.0.1 that takes the app's
 * {@code <Request>} XML, POSTed to any path ending in {@code /emr/execute/} (the app's
 * {@code /webservices/index.php/emr/execute/}), and answers {@code <Response>} XML computed
 * from the in-memory {@link BackendState}. It also serves stored and seeded images at
 * {@code GET /images/NAME}, plus any GET routes that domains add.
 *
 * <p>The request body may be the raw XML, or form-encoded with the XML in one field
 * (preferably named "xml"; any field whose value holds a {@code <Request} element is taken).
 *
 * <p>Usage:
 * <pre>
 * BackendServer server = new BackendServer();          // seed: backend/seed.json
 * String base = server.start(0);                       // "http://127.0.0.1:PORT"
 * server.currentOtp("9800000001");                     // the OTP 10001 made for a mobile
 * server.state().revoke(key);                          // next 10004 signs the user out
 * server.stop();
 * </pre>
 * Command line: {@code java -cp … backend.BackendServer PORT [seed.json]}; it prints each SMS
 * (the OTPs) on standard output.
 *
 * <p>Requests are dispatched by RequestID to handlers that domains register
 * ({@link Domain}, {@link #handle}, {@link #handleSignedIn}). An unknown RequestID is answered
 * with FunctionStatus="0" and a Message saying so.
 */
public final class BackendServer {

	/** Path suffix of the app's XML service (with or without the final slash). */
	public static final String EXECUTE_SUFFIX = "/emr/execute";

	/** Message of a request whose key is unknown or not signed in. */
	public static final String SESSION_EXPIRED = "Your session has expired. Please sign in again.";

	private static final class Registered {
		final RequestHandler handler;
		final boolean signedIn;
		final String domain;

		Registered(RequestHandler handler, boolean signedIn, String domain) {
			this.handler = handler;
			this.signedIn = signedIn;
			this.domain = domain;
		}
	}

	/** One request and its answer, kept for tests (the latest 1000). */
	public static final class Exchange {
		public final String path, requestId, request, response;
		public final long time;

		Exchange(String path, String requestId, String request, String response, long time) {
			this.path = path;
			this.requestId = requestId;
			this.request = request;
			this.response = response;
			this.time = time;
		}

		@Override
		public String toString() { return requestId + " " + path + "\n  > " + request + "\n  < " + response; }
	}

	private final BackendState state;
	private final Map<String, Registered> handlers = new LinkedHashMap<>();
	private final TreeMap<String, HttpHandler> getRoutes = new TreeMap<>();
	private final Set<Class<?>> installed = new LinkedHashSet<>();
	private final List<Exchange> exchanges = new ArrayList<>();
	private String installing = "";
	private HttpServer http;
	private ExecutorService executor;
	private final boolean verbose = Boolean.getBoolean("backend.verbose");

	/** Seeded from the default seed (see {@link #defaultSeed()}), with every domain installed. */
	public BackendServer() {
		this(defaultSeed());
	}

	/** Seeded from the given JSON (the format of stubs/data/backend/seed.json), with every domain installed. */
	public BackendServer(JsonObject seed) {
		this.state = new BackendState(seed);
		install(new SignInRequests());
		// Domains listed in META-INF/services/backend.Domain; a line naming a class that cannot
		// be loaded is reported and skipped, so one broken domain does not stop the others.
		java.util.Iterator<Domain> it = ServiceLoader.load(Domain.class, BackendServer.class.getClassLoader()).iterator();
		while (true) {
			try {
				if (!it.hasNext()) break;
				install(it.next());
			} catch (java.util.ServiceConfigurationError e) {
				System.err.println("backend: domain skipped: " + e.getMessage());
			}
		}
	}

	/** Seeded from a JSON file. */
	public static BackendServer fromSeedFile(Path seedFile) throws IOException {
		try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			return new BackendServer(JsonParser.parseReader(r).getAsJsonObject());
		}
	}

	/**
	 * The default seed: the file named by system property "backend.seed", else the class-path
	 * resource backend/seed.json (stubs/data is a test resource folder), else
	 * stubs/data/backend/seed.json under the working directory, else an empty seed.
	 */
	public static JsonObject defaultSeed() {
		try {
			String prop = System.getProperty("backend.seed");
			if (prop != null && !prop.isEmpty()) return readFile(Paths.get(prop));
			JsonObject res = BackendState.readJsonResource("backend/seed.json");
			if (res != null) return res;
			Path local = Paths.get("stubs", "data", "backend", "seed.json");
			if (Files.exists(local)) return readFile(local);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the backend seed", e);
		}
		return new JsonObject();
	}

	private static JsonObject readFile(Path p) throws IOException {
		try (Reader r = Files.newBufferedReader(p, StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	// ------------------------------------------------------------------ registration

	/** Installs a domain (once per class): it registers its handlers. */
	public synchronized BackendServer install(Domain domain) {
		if (!installed.add(domain.getClass())) return this;
		String before = installing;
		installing = domain.getClass().getSimpleName();
		try {
			domain.register(this);
		} finally {
			installing = before;
		}
		return this;
	}

	/** Registers the handler of a RequestID; it runs for any caller, signed in or not. */
	public synchronized BackendServer handle(String requestId, RequestHandler handler) {
		return register(requestId, handler, false);
	}

	/**
	 * Registers the handler of a RequestID that needs a signed-in key: when the
	 * AuthenticationKey is unknown (or not yet bound to a user by 10003) the core answers
	 * FunctionStatus="0" with {@link #SESSION_EXPIRED} and the handler does not run, so
	 * {@code req.session()} and {@code req.patient()} are never null inside it.
	 */
	public synchronized BackendServer handleSignedIn(String requestId, RequestHandler handler) {
		return register(requestId, handler, true);
	}

	private BackendServer register(String requestId, RequestHandler handler, boolean signedIn) {
		Registered old = handlers.get(requestId);
		if (old != null)
			throw new IllegalStateException("RequestID " + requestId + " is registered twice (" + old.domain + ", " + installing + ")");
		handlers.put(requestId, new Registered(handler, signedIn, installing));
		return this;
	}

	/** The RequestIDs that have handlers. */
	public synchronized Set<String> requestIds() { return new LinkedHashSet<>(handlers.keySet()); }

	/**
	 * Adds a GET (and POST other than the XML service) route for every path starting with
	 * prefix (e.g. "/pg/"); the longest matching prefix wins. The handler runs while holding
	 * the state's lock and must send the response itself.
	 */
	public synchronized BackendServer route(String prefix, HttpHandler handler) {
		if (getRoutes.containsKey(prefix)) throw new IllegalStateException("route " + prefix + " is registered twice");
		getRoutes.put(prefix, handler);
		return this;
	}

	// ------------------------------------------------------------------ life cycle

	/**
	 * Starts on 127.0.0.1 (port 0 picks a free port); returns the base URL
	 * "http://127.0.0.1:PORT". A port that cannot be bound throws UncheckedIOException.
	 */
	public synchronized String start(int port) {
		if (http != null) throw new IllegalStateException("already started");
		try {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
		}
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.createContext("/", this::serve);
		http.start();
		String base = "http://127.0.0.1:" + http.getAddress().getPort();
		state.setBaseUrl(base);
		return base;
	}

	/** Stops the server (the state stays readable). */
	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** "http://127.0.0.1:PORT" once started. */
	public String baseUrl() { return state.baseUrl(); }

	/** Full URL of the XML service. */
	public String executeUrl() { return baseUrl() + "/webservices/index.php/emr/execute/"; }

	public BackendState state() { return state; }

	/** The OTP waiting to be verified for this mobile number (with or without country code), or null. */
	public String currentOtp(String mobile) { return state.currentOtp(mobile); }

	/** The requests answered so far (latest 1000), oldest first. */
	public List<Exchange> exchanges() {
		synchronized (exchanges) {
			return new ArrayList<>(exchanges);
		}
	}

	/** The exchanges of one RequestID, oldest first. */
	public List<Exchange> exchanges(String requestId) {
		List<Exchange> out = new ArrayList<>();
		for (Exchange e : exchanges()) if (e.requestId.equals(requestId)) out.add(e);
		return out;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		// no SMS leaves this machine: the codes are printed instead
		if (System.getProperty("backend.printSms") == null) System.setProperty("backend.printSms", "true");
		BackendServer s = args.length > 1 ? fromSeedFile(Paths.get(args[1])) : new BackendServer();
		String base = s.start(port);
		System.out.println("backend stand-in listening on " + base + " (RequestIDs " + s.requestIds() + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}

	// ------------------------------------------------------------------ dispatch

	/** Answers one request body (what the app POSTs) without HTTP; the same path as a POST to the service. */
	public String call(String requestXml) {
		return execute(requestXml, "/webservices/index.php/emr/execute/");
	}

	String execute(String body, String path) {
		XmlElement doc = XmlElement.parse(body);
		XmlElement request = doc.first("Request");
		ServiceResponse resp;
		String id = "";
		if (request == null) {
			resp = new ServiceResponse("").fail("Malformed request: no <Request> element");
		} else {
			ServiceRequest req = new ServiceRequest(body, path, request, state);
			id = req.id();
			resp = new ServiceResponse(id);
			Registered r;
			synchronized (this) {
				r = handlers.get(id);
			}
			if (r == null) {
				resp.fail("Unknown RequestID " + (id.isEmpty() ? "(none)" : id) + ": this backend has no handler for it");
			} else {
				synchronized (state) {
					try {
						if (r.signedIn && req.session() == null) {
							resp.fail(SESSION_EXPIRED);
						} else {
							r.handler.handle(req, resp);
							if (!resp.lookupsDone()) for (String group : req.lookups()) resp.addLookup(state, group);
						}
					} catch (Exception | AssertionError e) {
						resp = new ServiceResponse(id).fail("Server error: " + e);
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						System.err.println("backend: RequestID " + id + " failed\n" + sw);
					}
				}
			}
		}
		String xml = resp.toXml();
		synchronized (exchanges) {
			exchanges.add(new Exchange(path, id, body, xml, state.now()));
			if (exchanges.size() > 1000) exchanges.remove(0);
		}
		if (verbose) System.out.println("backend " + id + " " + path + "\n  > " + body + "\n  < " + xml);
		return xml;
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
			if (trimmed.endsWith(EXECUTE_SUFFIX) && (method.equals("POST") || method.equals("GET"))) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				String xml = extractXml(body, contentType, query);
				send(ex, 200, "text/xml; charset=UTF-8", execute(xml, path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if ((method.equals("GET") || method.equals("HEAD")) && path.startsWith("/images/")) {
				String name = URLDecoder.decode(path.substring("/images/".length()), StandardCharsets.UTF_8);
				BackendState.Image img = state.image(name);
				if (img == null) send(ex, 404, "text/plain; charset=UTF-8", ("no image " + name).getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, img.contentType, img.bytes);
				return;
			}
			HttpHandler route = null;
			synchronized (this) {
				for (Map.Entry<String, HttpHandler> e : getRoutes.descendingMap().entrySet()) {
					if (path.startsWith(e.getKey())) {
						route = e.getValue();
						break;
					}
				}
			}
			if (route != null) {
				synchronized (state) {
					route.handle(ex);
				}
				return;
			}
			if (path.equals("/") || path.equals("/health")) {
				send(ex, 200, "text/plain; charset=UTF-8", ("backend stand-in; POST <Request> XML to /webservices/index.php/emr/execute/\n"
						+ "RequestIDs: " + requestIds() + "\n").getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 404, "text/plain; charset=UTF-8", ("not found: " + method + " " + path).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException | IOException e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (IOException | RuntimeException ignored) {
				// the client is gone
			}
		} finally {
			ex.close();
		}
	}

	/** Sends a complete response (no body for HEAD). */
	public static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
		ex.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
	}

	/** Form fields tried first, in this order, when the body is form-encoded. */
	private static final String[] FORM_FIELDS = {"xml", "XML", "request", "Request", "data", "soap", "Soap", "body", "xmlString", "input"};

	/**
	 * The request XML from a raw body, or from a form-encoded body (or a GET query) whose
	 * field holds it.
	 */
	static String extractXml(byte[] body, String contentType, String rawQuery) {
		Charset cs = StandardCharsets.UTF_8;
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.ROOT).startsWith("charset=")) {
					try {
						cs = Charset.forName(part.substring(8).trim().replace("\"", ""));
					} catch (RuntimeException ignored) {
						// keep UTF-8
					}
				}
			}
		}
		String text = new String(body, cs);
		String t = text.trim();
		boolean form = contentType != null && contentType.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded");
		if (t.startsWith("<")) return text;
		if (t.regionMatches(true, 0, "%3C", 0, 3)) return URLDecoder.decode(t, StandardCharsets.UTF_8);
		if (form || t.matches("(?s)[A-Za-z_][\\w.\\-]*=.*")) {
			int eq = t.indexOf('=');
			// a field that was not URL-encoded at all: everything after the first '=' is the XML
			if (eq > 0 && t.substring(eq + 1).trim().startsWith("<")) return t.substring(eq + 1);
			String v = pickField(t);
			if (v != null) return v;
		}
		if (t.isEmpty() && rawQuery != null) {
			String v = pickField(rawQuery);
			if (v != null) return v;
		}
		return text;
	}

	private static String pickField(String encoded) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				fields.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				fields.putIfAbsent(k, v);
			}
		}
		for (String f : FORM_FIELDS) {
			String v = fields.get(f);
			if (v != null && v.contains("<")) return v;
		}
		for (String v : fields.values()) if (v.contains("<Request")) return v;
		return null;
	}

	/** Reads a whole stream as UTF-8 (helper for routes). */
	public static String readUtf8(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
