package backend;

/**
 * A group of requests (sign-in, profile, emergency, …). The server finds domains through
 * {@link java.util.ServiceLoader}: list the class in
 * stubs/data/META-INF/services/backend.Domain (one class name a line). A domain needs a
 * public no-argument constructor. Tests can also add one with {@link BackendServer#install}.
 *
 * <pre>
 * public final class ProfileRequests implements Domain {
 *     public void register(BackendServer server) {
 *         server.handleSignedIn("130", (req, resp) -&gt; { Patient p = req.patient(); … });
 *     }
 * }
 * </pre>
 */
public interface Domain {
	/** Registers this domain's RequestIDs (and GET routes, if any) with the server. Runs once, before the server starts. */
	void register(BackendServer server);
}
