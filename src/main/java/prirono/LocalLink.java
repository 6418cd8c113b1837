package prirono;

/**
 * Link to a sender on this machine, reached through the frame it was heard on.
 */
public final class LocalLink {
	public final ConnectionContext context;
	public final AbstractFrame frame;

	LocalLink(ConnectionContext context, AbstractFrame frame) {
		this.context = context;
		this.frame = frame;
	}
}
