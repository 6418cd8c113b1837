package prirono;

public class HeaderReceiver implements Runnable {
	final TestHttp owner;

	@Override
	public void run() {
		if (this.owner.debug) {
			TestHttp.logDebugOf(this.owner, "receiveHeader waits for response from " + this.owner.target);
		}

		// The third flag is the inverse of owner.connect. Delivery reports back through this
		// receiver.
		SessionTask3 request = new SessionTask3(this.owner.connection, false, !this.owner.connect, false);
		ResultDelivery delivery = new ResultDelivery(this, request);
		TestHttp.runOn(this.owner, request, delivery);
	}

	HeaderReceiver(TestHttp owner) {
		this.owner = owner;
	}

}
