package prirono;

/**
 * Runs when a router's listener ends: takes the listener's path out of the router.
 */
public class MessageTask implements Runnable {
	private final HttpRouter router;
	private final String path;

	MessageTask(HttpRouter router, String path) {
		this.router = router;
		this.path = path;
	}

	@Override
	public void run() {
		router.removeRoute(path);
	}
}
