/*
 * Deferred check that logs only if the probe's state is 40105 when it runs; the message chosen
 * depends on whether the probe has a fetcher.
 */
package prirono;

public class ErrorCheckTask implements Runnable {
	final PortProbe session;

	ErrorCheckTask(final PortProbe portProbe) {
		this.session = portProbe;
	}

	@Override
	public void run() {
		if (PortProbe.stateOf(this.session) == 40105) {
			Log2.logAt((Object) (PortProbe.fetcherOf(this.session) == null ? "{%]teq" : "{%]hWL"), 10, "{%]pCM");
		}
	}
}
