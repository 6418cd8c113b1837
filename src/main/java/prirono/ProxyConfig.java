/*
 * Base for proxy settings read from XML. parse picks a subclass by element name, and equality and
 * hashing work on the XML node form. resolveAll applies resolve to each sub-node of a node and
 * folds the answers into one ConnectOptions.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlItem;
import prirono.util.xml.XmlNode;

public abstract class ProxyConfig implements XmlItem {
	public static final ProxyConfig parse(XmlElement2 element) throws ParseException2 {
		if (element.getName() == "noProxy") {
			return new NoProxyRule(element);
		} else if (element.getName() == "proxyConfig") {
			return new ProxyConfig2(element);
		} else {
			throw new ParseException2(element,
					"Cannot parse the node <" + element.getName() + " ...> as a proxy configuration.");
		}
	}

	@Override
	public abstract XmlNode toNode();

	public abstract ConnectOptions resolve(Node node);

	final ConnectOptions resolveAll(Node node) {
		Node[] subNodes = node.subNodes();
		// A node without sub-nodes is logged and yields null.
		if (subNodes == null) {
			Log2.log((Object) ("{%]iWn" + node), 12, "{%]jPS");
			return null;
		} else {
			ConnectOptions[] options = new ConnectOptions[subNodes.length];
			boolean allDirect = true;
			boolean allNull = true;

			for (int i = 0; i < subNodes.length; ++i) {
				ConnectOptions resolved = this.resolve(subNodes[i]);
				options[i] = resolved;
				if (resolved != null) {
					allNull = false;
				}

				if (resolved != ConnectOptions.DIRECT) {
					allDirect = false;
				}
			}

			// Returns null when every sub-node resolved to null (an empty array included) and the
			// shared DIRECT when every one resolved to DIRECT. Otherwise it returns a
			// ConnectOptions over all the answers, nulls kept, so DIRECT plus null gives a
			// combined object.
			if (allNull) {
				return null;
			} else if (allDirect) {
				return ConnectOptions.DIRECT;
			} else {
				return new ConnectOptions(options);
			}
		}
	}

	public abstract boolean isEnabled();

	@Override
	public final boolean equals(Object other) {
		// Two configs are equal when their XML nodes compare as 0, even if they are different
		// subclasses.
		return !(other instanceof ProxyConfig) ? false
				: XmlNode.Comparison.compare(this.toNode(), ((ProxyConfig) other).toNode()) == 0;
	}

	/**
	 * Salted hash of the node form, which subclasses can use to keep hashCode in line with equals.
	 */
	protected final int hashWithSalt() {
		return this.toNode().hashCode() ^ 0x1e739bbb;
	}

	public abstract int getPriority();

	public abstract boolean isDirect();

	@Override
	public abstract int hashCode();

	@Override
	public abstract String toString();
}
