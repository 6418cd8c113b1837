/*
 * Logs a discovery connection's status description and peer, but only when PeerDiscovery.isDebug
 * returns true.
 */
package prirono;

public class StatusLogTask3 implements Runnable {
	final PeerDiscovery connection;

	StatusLogTask3(final PeerDiscovery owner) {
		this.connection = owner;
	}

	@Override
	public void run() {
		if (PeerDiscovery.isDebug()) {
			Log2.logAt((Object) ("{%]2KG" + StatusCodes.describeCode(this.connection.getStatus()) + "{%]qYC" + PeerDiscovery.getPeer(this.connection)), 15,
					"{%]RIr");
		}
	}
}
