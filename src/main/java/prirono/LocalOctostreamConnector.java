/*
 * Frame receiver that builds a LocalLink from its context and each result frame. It stores the
 * link in the node's localLinks under the frame's sender while holding node.lock.
 */
package prirono;

public class LocalOctostreamConnector extends FrameReceiver {
	@Override
	protected void onResult(AbstractFrame frame) {
		if (node.settings.debug){
			Log2.log(new StringBuilder().append("{%]APc").append(frame.getSender()).toString(),15,"{%]ZSx");
		}
		LocalLink link;
		link = new LocalLink(this.context,frame);
		Object lock = node.lock;
		synchronized (lock){
			node.localLinks.put(frame.getSender(),link);
		}
	}
	final LocalTransport localTransport;
	LocalOctostreamConnector(LocalTransport localTransport, FrameReceiver parent, ProtocolFactory factory, ConnectionContext context, ConnectOptions options) {
		super(parent, factory, context, options);
		this.localTransport = localTransport;
	}
}
