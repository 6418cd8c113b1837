/*
 * Runs the owner's trace handlers, but only while the SslStreamChannel is not finished.
 */
package prirono;

public class FlushTask3 implements Runnable {

	@Override
	public void run() {
		if (!this.owner.isFinished())
			this.owner.trace.runHandlers();
	}
    final SslStreamChannel owner;
		FlushTask3(SslStreamChannel owner) {
		this.owner = owner;
	}
}
