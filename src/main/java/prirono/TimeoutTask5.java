/*
 * Sets the router's state to 40120 only when it reports finished and taking its listeners returns
 * non-null.
 */
package prirono;

public final class TimeoutTask5 implements Runnable {
	final HttpRouter target2;

	public TimeoutTask5(HttpRouter target2) {
		this.target2 = target2;
	}

	@Override
	public void run() {
		if (!this.target2.isFinished())
			return;
		if (HttpRouter.takeListenersOf(this.target2, true) != null)
			HttpRouter.updateStateOf(this.target2, 40120);
	}
}
