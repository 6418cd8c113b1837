package prirono;

/**
 * The flushTask of a ClientSession, queued on a callback change. It clears the session's closing
 * flag, so the next change queues it again, and fires the write listener while the writer takes
 * data; read callbacks are told by the ReadLoop.
 */
public class PumpTask implements Runnable {
	final ClientSession owner;

	PumpTask(ClientSession owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ClientSession.setClosing(owner, false);
		owner.fireCallbacks(false, ClientSession.receiverOf(owner).canWrite());
	}
}
