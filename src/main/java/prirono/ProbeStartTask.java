package prirono;

/**
 * Queued on the probe's session: hands each address the session yields to the owner, which
 * probes port 80 through it.
 */
class ProbeStartTask implements Runnable {
	final ProbeConnectTask owner;

	ProbeStartTask(ProbeConnectTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ProbeConnectTask.sessionOf(this.owner).addListener(new ResultHandler(this.owner));
	}
}
