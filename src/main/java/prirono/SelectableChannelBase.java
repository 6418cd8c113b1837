package prirono;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.spi.AbstractSelectableChannel;

/**
 * Base of the connectors over a java.nio channel (SocketConnection, ServerSocketAdapter): the
 * blocking mode, the registration with a NioSelector and close all act on channel().
 */
public abstract class SelectableChannelBase implements Connector {

	abstract AbstractSelectableChannel channel();

	@Override
	public void setBlocking(boolean blocking) throws IOException {
		channel().configureBlocking(blocking);
	}

	/**
	 * Registers the channel with the relay's selector, with no interest yet; the handle attaches
	 * itself to the key, so the selector hands it back when the channel is ready.
	 */
	@Override
	public ValueEntry createSession(AbstractRelay handler) {
		try {
			return new SelectorKeyHandle(this, handler, channel().register(((NioSelector) handler).selector, 0));
		} catch (ClosedChannelException e) {
			throw new IllegalStateException("register on a closed channel: " + e);
		}
	}

	@Override
	public void close() {
		try {
			channel().close();
		} catch (IOException e) {
			Log2.log((Object) ("close failed: " + e), (String) null, 138, "{%]Dos");
		}
	}
}
