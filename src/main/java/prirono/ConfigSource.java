/*
 * Exposes transport stream settings and an XML document as one configuration source.
 */
package prirono;

import prirono.util.xml.XmlElement2;

public interface ConfigSource
    {
    TransportSettings[] getStreams();
        public XmlElement2 getDocument();
    }
