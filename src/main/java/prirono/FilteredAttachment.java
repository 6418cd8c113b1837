package prirono;

/**
 * What a remote MultiSourceStream registers in the stream group of each of its routes: a relay for
 * the route whose incoming streams go to the listener given with attach, the route's nonce fetch.
 */
public final class FilteredAttachment extends RelayChannel {
	FilteredAttachment(final ConnectionContext context, final ResolvableNode route) {
		super(context, route);
	}

	/**
	 * Whether handler is such an attachment, which takes the stream's data in place.
	 */
	static boolean isDirect(final DataListener handler) {
		return handler instanceof FilteredAttachment;
	}
}
