package prirono;

/**
 * Sends the NTLM form of the request header (no host, protocol or user agent), then reads the
 * proxy's challenge through the test's fail callback.
 */
public class AuthHeaderSender implements Runnable {
	final TestHttp owner;

	AuthHeaderSender(TestHttp owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		HttpRequestHeader request = TestHttp.buildRequestOf(this.owner, true);
		if (TestHttp.isDebug(this.owner)) {
			TestHttp.logDebugOf(this.owner, "sendAuthenticatedHeader [" + TestHttp.getTarget(this.owner) + "]\n" + request);
		}
		StreamSession2 send = new StreamSession2(TestHttp.getConnection(this.owner), request.toBuffer());
		TestHttp.runOn(this.owner, send, TestHttp.getFailCallback(this.owner));
	}
}
