package prirono;

public class RetryTask4 implements Runnable {
	final RouteConnectTask owner;

	private final DataChannel config;

	final String label;

	RetryTask4(final RouteConnectTask owner, final DataChannel config) {
		this.owner = owner;

		this.config = config;

		// The label is built once, so it shows the response as it was at construction.
		this.label = "{%]hPA" + owner.response.describe();
	}

	@Override
	public void run() {
		// The retry is marked before the new body read starts.
		this.owner.response.markRetry(1);

		new ReadBodyTask(this.config, this.owner.response, this.label).start();
	}
}
