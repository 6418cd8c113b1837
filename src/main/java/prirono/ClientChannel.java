package prirono;

import prirono.collection.util.ExpiringMap;
import prirono.util.OctoBuffer;

/**
 * The HTTP client side of a connection context: idle exchanges kept for reuse by their route,
 * redirects remembered until they expire, and a scratch buffer for bodies nobody reads.
 */
public final class ClientChannel {
	/** How long an idle exchange is kept for reuse (ms). */
	private static final long IDLE_TIMEOUT = 30000L;

	public final Connection2 connection;
	public final OctoBuffer scratch = new OctoBuffer();
	/** Idle exchanges by route; one that expires is shut down. */
	final SlotEntry timeoutCache;
	/** Redirects by the location that gave them. */
	public final ExpiringMap redirectCache = new ExpiringMap(Clock.SYSTEM);

	public ClientChannel(Connection2 connection) {
		this.connection = connection;
		this.timeoutCache = new SlotEntry(this, Clock.SYSTEM, IDLE_TIMEOUT, true);
	}

	/** Keeps an idle exchange for the next request on its route. */
	public void register(HttpExchange exchange) {
		exchange.pending = this;
		timeoutCache.put(exchange.route, exchange);
	}

	/** An idle exchange on target's route, or null. */
	public HttpExchange acquire(ResolvableNode target) {
		HttpExchange exchange = (HttpExchange) timeoutCache.removeAndGet(target);
		if (exchange != null) {
			exchange.pending = null;
		}
		return exchange;
	}

	/** Idle connections are kept as exchanges only, not by host, so there is none to hand out. */
	public TransferSession acquire(ConnectionContext context, HostPort host, OctoBuffer buffer) {
		return null;
	}

	/** No route has a call handler of its own here, so the route makes its default call. */
	public AbstractRequest createCall(ConnectionContext context, HttpRoute route, ConnectOptions proxy, HttpRequestHeader request) {
		return null;
	}

	/** No route has a transfer handler of its own here, so the route makes its default transfer. */
	public AbstractTransfer createTransfer(ConnectionContext context, HttpRoute route, ConnectOptions proxy, HttpRequestHeader request) {
		return null;
	}
}
