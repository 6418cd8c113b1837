package prirono.util;

/**
 * Something that can stand as a child of an XML element.
 */
public interface XmlChild {
}
