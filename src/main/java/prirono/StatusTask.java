/*
 * Logs the read loop's active handler and then replaces it with that handler's next one, so each
 * run advances by one step.
 */
package prirono;

public class StatusTask implements Runnable {
	final ReadLoop owner;

	StatusTask(final ReadLoop owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Log2.logAt((Object) ("{%]RN8" + ReadLoop.activeHandlerOf(this.owner).describe()), 10, "{%]kIw");

		ReadLoop.setActiveHandlerOf(this.owner, ReadLoop.activeHandlerOf(this.owner).next());
	}
}
