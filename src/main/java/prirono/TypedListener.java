package prirono;

/**
 * ChannelFilter that also takes Hook objects through handle.
 */
public interface TypedListener extends ChannelFilter {
	public void handle(Hook xme);

}
