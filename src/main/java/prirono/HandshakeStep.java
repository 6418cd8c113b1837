package prirono;

import prirono.util.OctoBuffer;

/**
 * Reads the body of a ContentLengthRequest's source transfer into one buffer. Ending with the
 * expected code stores the buffer as the response body and completes the request with 40001. An
 * unknown length that fills the buffer to its limit (40001 where 40103 was expected) is too large,
 * 40133; any other code fails the request with that code.
 */
public class HandshakeStep extends FlowController implements Runnable {
	private final ContentLengthRequest owner;
	private final int expectedCode;

	HandshakeStep(ContentLengthRequest owner, OctoBuffer buffer, int minBytes, int maxBytes, int expectedCode) {
		super(ContentLengthRequest.getSourceOf(owner), buffer, minBytes, maxBytes);
		this.owner = owner;
		this.expectedCode = expectedCode;
		enqueue((Runnable) this);
	}

	@Override
	public void run() {
		int code = getStatus();
		if (code == expectedCode) {
			ContentLengthRequest.getResponse(owner).setBody(getBufferSpace());
			ContentLengthRequest.retryAfter(owner, 40001);
		} else if (code == 40001) {
			ContentLengthRequest.retryAfter(owner, 40133);
		} else {
			ContentLengthRequest.retryAfter(owner, code);
		}
	}
}
