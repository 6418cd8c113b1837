/*
 * Builds an Application from an XML configuration, starts its background work and keeps it as the
 * process-wide instance. getInstance returns that instance or, if none exists, builds one from an
 * empty element whose only attribute is srcaddr 255.255.255.255.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.platform.LogBootstrap;
import prirono.util.StringRef;
import prirono.util.ValueParser;
import prirono.util.xml.XmlNode;

public final class ConfigFactory {
    private static ConfigBase instance;

    public static ConfigBase create(XmlNode node, String name, String source, String label) {
        ObjectRegistry registry = new ObjectRegistry();
        // A proxy platform is passed only when the UseProxy flag is true, and the flag defaults to
        // false.
        Application application = new Application(null, name, label, node, source, false, registry, NoOpStarter.DEFAULT_LISTENER, TransportSelector.selectTransport(node), TransportSelector.selectTransportWithPort(node, 0), ValueParser.getBooleanLogged(node, "UseProxy", false) ? LogBootstrap.getPlatform() : null, LogBootstrap.getPlatform(), null, null);
        application.startBackground();
        // Each call replaces the stored instance.
        instance = application;
        return application;
    }

    public static ConfigBase getInstance() {
        if (instance != null) {
            return instance;
        } else {
            HashArrayMap attributes = new HashArrayMap();
            attributes.put("srcaddr", "255.255.255.255");
            return create(new XmlNode("e", attributes, new LinkedNodeList(), new StringRef("empty configuration")), null, null, null);
        }
    }
}
