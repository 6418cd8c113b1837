/*
 * Relays data straight to the wrapped listener. When run, it sets flag 1 on the owner's response,
 * then starts a ReadBodyTask that feeds that response to the same listener under a label built
 * from the response.
 */
package prirono;

import prirono.util.OctoBuffer;

public class RetryTask4 implements Runnable, DataListener {
	final RouteConnectTask owner;

	private final DataListener config;

	final String label;

	RetryTask4(final RouteConnectTask owner, final DataListener config) {
		this.owner = owner;

		this.config = config;

		this.label = "{%]hPA" + owner.response.toString();
	}

	/**
	 * Each connection the listener accepts goes to the watcher.
	 */
	@Override
	public void onData(final OctoBuffer data, final Session3 session) {
		this.config.onData(data, session);
	}

	@Override
	public void run() {
		this.owner.response.setFlags(1);

		new ReadBodyTask(this.config, this.owner.response, this.label).start();
	}
}
