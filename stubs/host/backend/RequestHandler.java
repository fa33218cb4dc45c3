package backend;

/**
 * Answers one RequestID. It runs while holding the state's lock, fills in the response
 * (FunctionStatus is "1" unless it says otherwise) and may throw: the core then answers
 * FunctionStatus="0" with the exception's message.
 */
@FunctionalInterface
public interface RequestHandler {
	void handle(ServiceRequest request, ServiceResponse response) throws Exception;
}
