package prirono;

import prirono.util.xml.XmlNode;

/**
 * The Interface XmlConfigSource.
 */
public interface XmlConfigSource extends DuplexLink {
    
    /**
     * Checks if is active.
     *
     * @return true, if is active
     */
    public abstract boolean isActive();

    /**
     * Checks if is done.
     *
     * @return true, if is done
     */
    public abstract boolean isDone();

    /**
     * Gets the node.
     *
     * @return the node
     */
    public abstract XmlNode getNode();

}
