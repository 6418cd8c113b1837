package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNode;

/**
 * A node of an address tree: where and how to connect. It carries its settings as attributes
 * (Setting to value); equality is matches, and its text and XML forms come from transform and
 * toXml.
 */
public abstract class Node {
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

    public abstract int getFlags();

    /**
     * The node this one goes through, or null.
     */
    public abstract Node getParent();

    /**
     * The one address of this node, null when it has none.
     */
    public HostPort2 root() {
        return null;
    }

    /**
     * A leaf has none.
     */
    public Node[] subNodes() {
        return new Node[0];
    }

    public boolean hasAnyDescendant() {
        return subNodes().length != 0;
    }

    /**
     * Properties are applied by the nodes that take them; others stay as they are.
     */
    public Node derive(PropertyMap properties) {
        return this;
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

    public final XmlNode toXml() {
        return toXml(new HashArrayMap());
    }

    public final XmlNode toXmlNode2() {
        return toXml();
    }

    public final String label() {
        return toString();
    }

    public final String name() {
        return toString();
    }

    public final String str() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o != null && o.getClass() == getClass() && matches(o)
            && attributes.equals(((Node) o).attributes));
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
