package prirono;

import prirono.util.xml.XmlNode;

/**
 * Takes XML messages, one per call.
 */
public interface CloseableSink {
	void accept(XmlNode node);

	/**
	 * Same as accept.
	 */
	default void deliver(XmlNode node) {
		accept(node);
	}
}
