package prirono;

/**
 * A connect asked for in a context other than the root one, for a factory whose sockets live in
 * the root's socket core: the factory's task runs in the root context, and its outcome reaches the
 * handler returned here, which belongs to the asking context.
 */
final class ChainedRequest {
	private ChainedRequest() {
	}

	static ResponseHandler create(final ConnectionContext context, final ConnectionContext root, final ConnectOptions options, final ProtocolFactory factory) {
		final ResponseHandler handler = new ResponseHandler(context, factory);
		root.connection.execute(new ChannelOpener(factory, root, options, context, handler));
		return handler;
	}
}
