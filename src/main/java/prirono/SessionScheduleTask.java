package prirono;

/**
 * Posted on the dispatcher when a handler takes a new current session: running the handler there
 * hands the channel's status to that session.
 */
public class SessionScheduleTask implements Runnable {
	final ConnectionHandler2 owner;

	SessionScheduleTask(ConnectionHandler2 owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.run();
	}

	@Override
	public String toString() {
		return "schedule session of " + this.owner;
	}
}
