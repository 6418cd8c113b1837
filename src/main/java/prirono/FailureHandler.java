package prirono;

/**
 * Reads the proxy's answer to the NTLM header and hands it to the test as a challenge.
 */
public class FailureHandler implements Runnable {
	final TestHttp owner;

	FailureHandler(TestHttp owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (TestHttp.isDebug(this.owner)) {
			TestHttp.logDebugOf(this.owner, "receiveChallenge waits for response from " + TestHttp.getTarget(this.owner));
		}
		final SessionTask3 request = new SessionTask3(TestHttp.getConnection(this.owner), false, !TestHttp.isConnect(this.owner), false);
		TestHttp.runOn(this.owner, request, new Runnable() {
			@Override
			public void run() {
				TestHttp.replyNtlmChallengeOf(FailureHandler.this.owner, request.getResult());
			}
		});
	}
}
