package prirono;

import prirono.util.OctoBuffer;

/**
 * A connect asked for in a context other than the root one, for a factory whose sockets live in
 * the root's socket core: the factory's task runs in the root context, and its outcome reaches the
 * handler returned here, which belongs to the asking context.
 *
 * An instance is a frame of the root context as the asking context sees it: what the root's frame
 * receives is handed on (by ContextInitializer) to this frame's listeners, on connection; sending
 * and the key's coding go through the root's frame, and this frame ends when that one does.
 */
final class ChainedRequest extends AbstractFrame {
	private final AbstractFrame inner;

	ChainedRequest(final Connection2 connection, final AbstractFrame inner) {
		super(connection, inner.getKey());
		this.inner = inner;
		inner.setListener(new ContextInitializer(this));
		inner.enqueue(getConfigNullSafe(inner));
	}

	@Override
	public boolean forward(final PacketBuffer sink, final OctoBuffer buf, final int limit, final ProtocolFactory key) {
		return inner.forward(sink, buf, limit, key);
	}

	@Override
	public int measure(final OctoBuffer buf, final int limit, final Object data) {
		return inner.measure(buf, limit, data);
	}

	@Override
	public ProtocolFactory decode(final OctoBuffer buf, final int limit, final Object data) {
		return inner.decode(buf, limit, data);
	}

	@Override
	public boolean matches(final ProtocolFactory key, final OctoBuffer buf, final int limit, final Object data) {
		return inner.matches(key, buf, limit, data);
	}

	@Override
	public int delayFor(final long t) {
		return inner.delayFor(t);
	}

	@Override
	public AbstractFrame split(final Connection2 owner, final PacketListener listener) {
		return inner.split(owner, listener);
	}

	@Override
	public Node getLink() {
		return inner.getLink();
	}

	static ResponseHandler create(final ConnectionContext context, final ConnectionContext root, final ConnectOptions options, final ProtocolFactory factory) {
		final ResponseHandler handler = new ResponseHandler(context, factory);
		root.connection.execute(new ChannelOpener(factory, root, options, context, handler));
		return handler;
	}
}
