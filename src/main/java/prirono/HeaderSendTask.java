package prirono;

/**
 * Runs once the test's connection is up: sends the plain request header on it, then waits for the
 * response through the test's success callback.
 */
public class HeaderSendTask implements Runnable {
	final TestHttp owner;

	HeaderSendTask(TestHttp owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		HttpRequestHeader request = TestHttp.buildRequestOf(this.owner, false);
		if (TestHttp.isDebug(this.owner)) {
			TestHttp.logDebugOf(this.owner, "sendHeader [" + TestHttp.getTarget(this.owner) + "]\n" + request);
		}
		StreamSession2 send = new StreamSession2(TestHttp.getConnection(this.owner), request.toBuffer());
		TestHttp.runOn(this.owner, send, TestHttp.getSuccessCallback(this.owner));
	}
}
