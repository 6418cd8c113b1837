package prirono;

/**
 * A session whose state is a count of what it still waits for. A CounterDecrementer lowers it by
 * one, and the session finishes with 40001 when it reaches zero.
 */
public class CountdownSession extends AbstractTimedTask {
	private int state;

	CountdownSession(Connection2 scheduler, int count) {
		super(scheduler);
		this.state = count;
	}

	static int getState(CountdownSession session) {
		return session.state;
	}

	static void setState(CountdownSession session, int state) {
		session.state = state;
	}

	static boolean checkStateOf(CountdownSession session, int code) {
		return session.applyStatus(code);
	}

	static boolean isReadyOf(CountdownSession session) {
		return session.isReady();
	}
}
