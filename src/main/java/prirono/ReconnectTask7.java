package prirono;

/**
 * Runs when one probe of a PeerDiscovery is done. The first probe that ends with 40001 gives the
 * peer and its session and completes the discovery with 40001; when the last probe of a batch
 * failed, the next batch is started.
 */
class ReconnectTask7 implements Runnable {
	final PeerDiscovery owner;
	private final ProbeConnectTask probe;
	private final IpAddress address;

	ReconnectTask7(PeerDiscovery owner, ProbeConnectTask probe, IpAddress address) {
		this.owner = owner;
		this.probe = probe;
		this.address = address;
	}

	@Override
	public void run() {
		owner.connectCount--;
		if (owner.isDone()) return;
		if (probe.getStatus() == 40001) {
			PeerDiscovery.setPeer(owner, address);
			PeerDiscovery.setSession(owner, probe.getConnection());
			PeerDiscovery.canConnect(owner, 40001);
		} else if (owner.connectCount == 0) {
			PeerDiscovery.runBatch(owner);
		}
	}
}
