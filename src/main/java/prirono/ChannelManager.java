/*
 * Multiplexes XML messages over one connection into channels keyed by id. Incoming nodes are
 * routed by their id attribute to a handler in the pending map. A node with an unregistered id and
 * cmd open asks the configured factory for a listener and registers a RemoteSession; if no
 * listener is produced, a close reply carrying an unknown-type error goes back. Locally created
 * channels take ids from one counter, prefixed m or s. Every outbound node goes to the consumer
 * set by setListener, so that consumer must be set before anything is dispatched.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.LongCounter;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

public final class ChannelManager extends Service2 implements SinkLink, CloseableSink, MarkerType {
	/**
	 * Gate for trace logging of inbound (send false) and outbound (send true) nodes; it returns
	 * false, so neither logging branch in accept or dispatch runs.
	 */
	protected boolean accept(final boolean send, final XmlElement2 n) {
		return false;
	}

	/**
	 * Static, so every manager in the process draws ids from the same counter; the prefix keeps
	 * the two sides apart, e.g. the first client channel is m1 and the next one created anywhere
	 * is m2 or s2.
	 */
	private static final LongCounter zeroValue = new LongCounter(0L);

	private XmlConsumer listener;

	private ConfigFactory2 handler;

	/**
	 * Maps channel id to its XmlHandler; entries are added by register and removed by unregister.
	 */
	private final HashArrayMap pending = new HashArrayMap();

	private final String prefix;

	public final void setHandler(final ConfigFactory2 factory) {
		this.handler = factory;
	}

	public ChannelManager(final boolean clientSession, final Connection2 parent) {
		super(parent);

		this.prefix = clientSession ? "m" : "s";
	}

	@Override
	public final void accept(final XmlNode xml) {
		if (accept(false, xml)) {
			Log2.logAt((Object) (this.prefix + "{%]uZh\n" + xml.toShortString()), 15, "{%]bYz");
		}

		String id = ValueParser.getStringOr(xml, "id", null);

		// A node without an id can't be routed, so the whole manager is shut down instead of the
		// node being dropped.
		if (id == null) {
			Log2.logAt((Object) "{%]lmN", 15, "{%]bYz");

			shutdown();
			return;
		}

		XmlHandler qc1 = (XmlHandler) this.pending.lookup(id);
		if (qc1 != null) {
			qc1.handleMessage(xml);
		} else if ("open".equals(xml.getAttributeOrDefault("cmd", null))) {
			String tag = xml.getAttributeOrDefault("type", null);

			// With no type attribute, no handler, or a null listener from the factory, control
			// falls through to the close reply below.
			if ((tag != null) && (this.handler != null)) {
				HashArrayMap config = new HashArrayMap();
				config.put(ConfigFactory2.DEFAULT_FLAGS, xml);

				NodeListener zc = this.handler.create(tag, config);
				if (zc != null) {
					register(new RemoteSession(this, id, zc, xml), id);
					return;
				}
			}

			// The reply reuses the peer's id so that the peer can close its side; tag may be null
			// here.
			dispatch(new XmlNode("e").setAttribute("id", id).setAttribute("cmd", "close")
					.addChild(ProtocolErrors.unknownType(tag).toXml()));
		} else {
			// An unknown id that isn't an open command is only logged and then dropped.
			Log2.logAt((Object) ("{%]QvP" + id + "{%]iQH"), 10, "{%]bYz");
		}
	}

	@Override
	public final NodeListener create(final String tag, final MapCollection flags) {
		String key = this.prefix + zeroValue.incrementAndGet();

		XmlChannel session1 = new XmlChannel(this, tag, key);

		register(session1, key);

		return session1;
	}

	private void register(final XmlHandler handler, final String id) {
		attachTask(handler);

		this.pending.put(id, handler);
	}

	public final void enqueue(final Problem2 error) {
		// Legal only while the service isn't pending; the error reaches listeners later through
		// the executor rather than inline.
		Assert.check(!isPending());

		this.executor.post(new ListenerNotifier(this, error));
	}

	final void unregister(final String key) {
		Log2.info(this.prefix + "{%]jqL" + key);

		this.pending.remove(key);
	}

	public final void dispatch(final XmlNode node) {
		if (accept(true, node)) {
			Log2.logAt((Object) (this.prefix + "{%]qWq\n" + node.toShortString()), 15, "{%]bYz");
		}

		// Dereferences the listener, so setListener must have been called first.
		this.listener.accept(node);
	}

	static HashArrayMap getPending(final ChannelManager manager) {
		return manager.pending;
	}

	public final void setListener(final XmlConsumer consumer) {
		this.listener = consumer;
	}
}
