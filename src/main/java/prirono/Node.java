package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.SingleEntryIterator;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNode;

/**
 * A node of an address tree: where and how to connect. It carries its settings as attributes
 * (Setting to value); equality is matches, and its text and XML forms come from transform and
 * toXml. A node is also the set of alternatives that holds only itself.
 */
public abstract class Node extends ServerAddressSet {
    /**
     * The settings of this node; never null.
     */
    protected final MapCollection attributes;

    protected Node(MapCollection attributes) {
        this.attributes = attributes == null ? MapCollection.EMPTY : attributes;
    }

    /**
     * Writes this node's own fields into attrs and makes the XML element.
     */
    protected abstract XmlNode toXml(HashArrayMap attrs);

    /**
     * Appends the text form of this node.
     */
    public abstract TextAppender transform(TextAppender out);

    /**
     * This node with the option applied.
     */
    public abstract Node transform(TransformOption option);

    /**
     * Equality of the node's own fields; attributes are left out.
     */
    protected abstract boolean matches(Object other);

    public abstract int getPriority();

    /**
     * The transport bits of this node (1 udp, 2 tcp, 4 http): those of the node it goes through,
     * else those of all its sub-nodes.
     */
    public int getFlags() {
        Node parent = getParent();
        if (parent != null) {
            return parent.getFlags();
        }
        int flags = 0;
        Node[] subNodes = subNodes();
        for (int i = 0; subNodes != null && i < subNodes.length; i++) {
            flags |= subNodes[i].getFlags();
        }
        return flags;
    }

    /**
     * The one node this one goes through, or null (for a leaf or a node with several sub-nodes).
     */
    public abstract Node getParent();

    /**
     * The one address of this node: that of the node it goes through; null when it has none.
     */
    public HostPort2 root() {
        Node parent = getParent();
        return parent == null ? null : parent.root();
    }

    /**
     * The alternatives or parts of a node made of several; null for the others.
     */
    public Node[] subNodes() {
        return null;
    }

    /**
     * Whether a placeholder (a port still to be assigned) is left somewhere below this node.
     */
    public boolean hasAnyDescendant() {
        Node parent = getParent();
        if (parent != null) {
            return parent.hasAnyDescendant();
        }
        Node[] subNodes = subNodes();
        for (int i = 0; subNodes != null && i < subNodes.length; i++) {
            if (subNodes[i].hasAnyDescendant()) {
                return true;
            }
        }
        return false;
    }

    public final Node applyPropertyEntry(TransformOption option) {
        return transform(option);
    }

    public final Object getOption(Setting setting) {
        return attributes.lookup(setting);
    }

    public final Object getValue(Setting setting) {
        return getOption(setting);
    }

    public final Object getSetting(Setting setting) {
        return getOption(setting);
    }

    /**
     * Puts the attributes into x, by setting name, in their text form.
     */
    public final void writeOptions(HashArrayMap x) {
        BidirectionalCursor keys = attributes.keyIterator();
        while (keys.hasNext()) {
            Setting setting = (Setting) keys.next();
            x.put(setting.name, setting.format(attributes.lookup(setting)));
        }
    }

    /**
     * The XML element of this node, its settings written as attributes.
     */
    public final XmlNode toXml() {
        HashArrayMap attrs = new HashArrayMap();
        writeOptions(attrs);
        return toXml(attrs);
    }

    public final XmlNode toXmlNode2() {
        return toXml();
    }

    /**
     * The server id setting, or null: alternatives with the same id are grouped.
     */
    public final String label() {
        return (String) getOption(Setting.serverId);
    }

    public final String name() {
        return label();
    }

    public final String str() {
        return toString();
    }

    @Override
    public void setItems(Node[] rn) {
        rn[0] = this;
    }

    @Override
    public Node[] getItems() {
        return new Node[] { this };
    }

    @Override
    public int size() {
        return 1;
    }

    @Override
    public BidirectionalCursor iterator() {
        return new SingleEntryIterator(this, this);
    }

    /**
     * Whether other has the same settings as this node, so that its fields can be written into
     * this node's XML element.
     */
    protected final boolean matches(Node other) {
        return TransformOption.sameEntries(attributes, other.attributes);
    }

    /**
     * Equality is matches: the settings are left out.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || (o != null && matches(o));
    }

    @Override
    public int hashCode() {
        return getClass().hashCode();
    }

    @Override
    public String toString() {
        TextBuilder out = new TextBuilder();
        transform(out);
        return out.toString();
    }
}
