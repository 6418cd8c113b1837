package prirono;

/**
 * Queued after ProbeStartTask: gives back the attempt the owner starts with, so the owner moves
 * to 40003 once no probe is left running.
 */
class ProbeFollowUpTask implements Runnable {
	final ProbeConnectTask owner;

	ProbeFollowUpTask(ProbeConnectTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (this.owner.isDone())
			return;
		int remaining = ProbeConnectTask.getAttempts(this.owner) - 1;
		ProbeConnectTask.setAttempts(this.owner, remaining);
		if (remaining == 0)
			ProbeConnectTask.tryState(this.owner, 40003);
	}
}
