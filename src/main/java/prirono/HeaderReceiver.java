/*
 * With debug logging on, logs that it is waiting for the owner's target. It then runs a
 * SessionTask3 on the owner's connection, with a ResultDelivery that reports back here.
 */
package prirono;

public class HeaderReceiver implements Runnable {
	final TestHttp owner;

	@Override
	public void run() {
		if (TestHttp.isDebug(this.owner)) {
			TestHttp.logDebugOf(this.owner, "receiveHeader waits for response from " + TestHttp.getTarget(this.owner));
		}

		// The second flag is the negation of the owner's isConnect.
		SessionTask3 request = new SessionTask3(TestHttp.getConnection(this.owner), false, !TestHttp.isConnect(this.owner), false);
		ResultDelivery delivery = new ResultDelivery(this, request);
		TestHttp.runOn(this.owner, request, delivery);
	}

	HeaderReceiver(TestHttp owner) {
		this.owner = owner;
	}

}
