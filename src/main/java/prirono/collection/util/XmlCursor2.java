package prirono.collection.util;

public class XmlCursor2 {
}
