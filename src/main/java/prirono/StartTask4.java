/*
 * Runnable that calls SocketSystem.runMonitor for the SocketSystem it holds.
 */
package prirono;

public class StartTask4 implements Runnable {
	@Override
	public void run() {
		SocketSystem.runMonitor(owner);
	}

	StartTask4(SocketSystem h) {
		this.owner = h;
	}

	final SocketSystem owner;
}
