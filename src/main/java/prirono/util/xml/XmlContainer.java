package prirono.util.xml;

/**
 * An element that holds child nodes.
 */
public interface XmlContainer {
}
