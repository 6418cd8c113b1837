package prirono;

import prirono.util.xml.XmlElement2;

/**
 * Node type names and ids taken from the configuration.
 */
public final class NodeTypes {
    /**
     * Interned, so it can be compared by identity.
     */
    public static final String UNICAST_SERVER_TYPE = "unicastserver".intern();

    private NodeTypes() {
    }

    /**
     * Puts the configuration's SuperId, when it has one, in front of id.
     */
    public static String resolveSuperId(XmlElement2 config, String id) {
        String superId = config.getAttributeOrDefault("SuperId", null);
        return superId == null || superId.length() == 0 ? id : superId + "/" + id;
    }
}
