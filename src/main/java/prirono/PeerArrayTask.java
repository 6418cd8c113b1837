/*
 * Runnable that passes its array of data sources to ResourceCloser.closeAll when run.
 */
package prirono;

public class PeerArrayTask implements Runnable {
	final SessionThread owner;
	private final DataSource[] peers;

	PeerArrayTask(SessionThread owner, DataSource[] peers) {
		this.owner = owner;
		this.peers = peers;
	}

	@Override
	public void run() {
		ResourceCloser.closeAll(this.peers);
	}

}
