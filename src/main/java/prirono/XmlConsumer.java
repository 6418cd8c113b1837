/*
 * Callback receiving one parsed XML node.
 */
package prirono;

import prirono.util.xml.XmlNode;

public interface XmlConsumer {
    void accept(XmlNode node);
}
