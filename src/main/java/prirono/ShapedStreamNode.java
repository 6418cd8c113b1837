package prirono;

/**
 * The stream end of a ShapedExpression: a relay for the expression whose inner stream, set with
 * setChild, is a member of it, so the relay follows the inner stream's state.
 */
public final class ShapedStreamNode extends RelayChannel {
	ShapedStreamNode(final ConnectionContext context, final ShapedExpression node) {
		super(context, node);
	}

	void setChild(final StreamNode child) {
		attach(child, true);
	}
}
