package prirono;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the frames that one factory's channels deliver for a connect. A receiver made from a
 * parent shares the parent's node; a receiver without parent starts a new one.
 */
public abstract class FrameReceiver extends OctostreamConnector {
	/** Settings read while receiving. */
	static final class Settings {
		final boolean debug;

		Settings(boolean debug) {
			this.debug = debug;
		}
	}

	/** State shared along a chain of receivers; localLinks is only touched while holding lock. */
	static final class SharedNode {
		final Settings settings;
		final Object lock = new Object();
		final Map<Object, LocalLink> localLinks = new HashMap<Object, LocalLink>();

		SharedNode(Settings settings) {
			this.settings = settings;
		}
	}

	final FrameReceiver parent;
	final ProtocolFactory factory;
	final ConnectionContext context;
	final ConnectOptions options;
	final SharedNode node;

	protected FrameReceiver(FrameReceiver parent, ProtocolFactory factory, ConnectionContext context, ConnectOptions options) {
		this.parent = parent;
		this.factory = factory;
		this.context = context;
		this.options = options;
		this.node = parent != null ? parent.node : new SharedNode(new Settings(options != null && options.isVerbose()));
	}

	/** Called with each frame that arrives. */
	protected abstract void onResult(AbstractFrame frame);
}
