/*
 * Runs after address resolution: it builds a TCP target from the resolver's first address and the
 * original port, stores it on the session's target URL and starts the session against it.
 */
package prirono;

public class SessionStarter2 implements Runnable {
	final HttpRequestSession owner;

	private final AddressResolver key;

	private final HostPort info;

	SessionStarter2(final HttpRequestSession owner, final AddressResolver key, final HostPort info) {
		this.owner = owner;

		this.key = key;

		this.info = info;
	}

	@Override
	public void run() {
		final HostPort2 dest = new HostPort2(this.key.firstAddress(), this.info.getPort());

		this.owner.targetUrl.target = new TcpAddress2(dest);

		HttpRequestSession.startWith(this.owner, this.owner.targetUrl.target);
	}
}
