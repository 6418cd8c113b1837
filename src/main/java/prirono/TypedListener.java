package prirono;

/**
 * ChannelFilter that also takes AbstractHttpResponse objects through handle.
 */
public interface TypedListener extends ChannelFilter {
	public void handle(AbstractHttpResponse xme);

}
