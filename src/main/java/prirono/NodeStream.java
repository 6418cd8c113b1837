package prirono;

import prirono.util.OctoBuffer;

/**
 * A relay that a node hands out as its stream: for a split stream the reading end, which answers
 * incoming sessions once all its part streams have left 10005.
 */
public final class NodeStream extends RelayChannel {
	NodeStream(final ConnectionContext context, final ResolvableNode node) {
		super(context, node);
	}

	/**
	 * Starts with the given part streams: once none of them is in 10005, onReady runs and this
	 * stream moves to 10000.
	 */
	void start(final StreamNode[] parts, final Runnable onReady) {
		runAll(parts, onReady);
	}

	/**
	 * Whether the listener takes streams in place (a FilteredAttachment), so a stream made for it
	 * needs no pump of its own.
	 */
	boolean getOptions() {
		return FilteredAttachment.isDirect(listener);
	}

	/**
	 * Hands an answered session and its data to the listener.
	 */
	void respond(final OctoBuffer data, final Session3 session) {
		onData(data, session);
	}
}
