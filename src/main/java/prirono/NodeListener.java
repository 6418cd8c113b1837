package prirono;

import prirono.util.xml.XmlNode;

/**
 * Combines the stream, sink and handler interfaces under one type.
 */
public interface NodeListener 
extends DuplexStream, CloseableSink, MarkerType, CombinedHandler {
    @Override
    Problem2 getProblem();
    void setConsumer(XmlConsumer p0);
    @Override
    void accept(XmlNode p0);
}
