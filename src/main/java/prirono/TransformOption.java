package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.collection.util.MutableMap;

/**
 * A change to the settings (attributes) of the nodes of an address tree. A policy starts from no
 * settings, other options from the node's own; applyTo then changes them.
 */
public abstract class TransformOption {
	/** Keys for channels: the nodes without any settings. */
	public static final TransformOption strictPolicy = new TransformOption(true) {
		@Override
		protected void applyTo(MutableMap result) {
		}
	};

	/** The nodes with their settings as they are. */
	public static final TransformOption LENIENT_POLICY = new TransformOption(false) {
		@Override
		protected void applyTo(MutableMap result) {
		}
	};

	private final boolean fromEmpty;

	protected TransformOption(boolean fromEmpty) {
		this.fromEmpty = fromEmpty;
	}

	/** Changes the settings in result. */
	protected abstract void applyTo(MutableMap result);

	/** The factory with this option applied. */
	public final ProtocolFactory applyTo(ProtocolFactory factory) {
		return factory.copyWith(this);
	}

	/** The node with this option applied. */
	public final ResolvableNode applyTo(ResolvableNode node) {
		return (ResolvableNode) node.transform(this);
	}

	/** The route with this option applied. */
	public final HttpRoute applyTo(HttpRoute route) {
		return route.withTarget(this);
	}

	/** The set with this option applied to each node; the set itself when no node changed. */
	public final ServerAddressSet applyTo(ServerAddressSet set) {
		Node[] items = set.getItems();
		Node[] result = new Node[items.length];
		boolean changed = false;
		for (int i = 0; i < items.length; i++) {
			result[i] = items[i].transform(this);
			changed |= result[i] != items[i];
		}
		return changed ? ServerAddressSet.of(result) : set;
	}

	/** The node's settings with this option applied; the node's own map when nothing changed. */
	public final MapCollection normalize(Node node) {
		HashArrayMap result = fromEmpty ? new HashArrayMap() : new HashArrayMap(node.attributes);
		applyTo(result);
		return sameEntries(result, node.attributes) ? node.attributes : result;
	}

	static boolean sameEntries(MapCollection a, MapCollection b) {
		if (a.size() != b.size()) {
			return false;
		}
		for (BidirectionalCursor keys = a.keyIterator(); keys.hasNext();) {
			Object key = keys.next();
			Object value = a.lookup(key);
			if (value == null ? b.lookup(key) != null : !value.equals(b.lookup(key))) {
				return false;
			}
		}
		return true;
	}
}
