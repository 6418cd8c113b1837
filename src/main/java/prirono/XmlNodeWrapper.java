/*
 * Configuration source backed by one XML node: the constructor builds a single ConfigFlags from
 * the node, id and the two switches, getStreams returns a new one-element array holding it on each
 * call, and getDocument returns the node itself.
 */
package prirono;

import prirono.util.xml.XmlNode;
import prirono.util.xml.XmlElement2;

public class XmlNodeWrapper implements ConfigSource
{
    private final XmlNode node;
    final ConfigFlags flags;

    @Override
    public TransportSettings[] getStreams()
    {
        return new TransportSettings[] { flags };
    }

    XmlNodeWrapper(XmlNode node, HostPort2 id, boolean convert, boolean secure)
    {
        this.node = node;
        this.flags = new ConfigFlags(node, id, convert, secure);
    }

    @Override
    public XmlElement2 getDocument()
    {
        return getNode();
    }

    public XmlNode getNode()
    {
        return node;
    }
}
