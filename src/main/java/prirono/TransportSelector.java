/*
 * Picks a connection factory from either the codec Platforms helpers or the platform object,
 * preferring one by a process-wide UseJavaSockets flag. If the preferred source returns null, it
 * falls back to the other. Both selection methods log the chosen factory, which is still null if
 * both sources return null. The flag is computed once, on the first call, and then cached in
 * static fields.
 */
package prirono;

import prirono.util.xml.XmlElement2;

/**
 * Chooses between the Java and the platform socket implementations.
 */
public final class TransportSelector
{
    private static boolean initialized = false;
    private static boolean useJavaSockets;

    public static ConnectionFactory6 selectTransport(XmlElement2 node)
    {
        ConnectionFactory6 transport;
        // True prefers the codec Platforms factory; false prefers the platform's own.
        if (useJavaSocketsFor(node)) {
            transport= prirono.codec.Platforms.createSink();
            // A null here means the codec helper has no implementation, so the platform factory is
            // tried.
            if (transport == null) {
                Log2.log((Object) ("{%]qqM"), 15, "{%]ljS");
                transport= prirono.platform.LogBootstrap.getPlatform().createStream(node);
            }
        }
        else {
            transport= prirono.platform.LogBootstrap.getPlatform().createStream(node);
            if (transport == null) {
                Log2.log((Object) ("{%]Ctb"), 15, "{%]ljS");
                transport= prirono.codec.Platforms.createSink();
            }
        }
        Log2.log((Object) ("{%]IZ5"+transport), 15, "{%]ljS");
        return transport;
    }

    public static ConnectionFactory4 selectTransportWithPort(XmlElement2 node, int bufferSize)
    {
        ConnectionFactory4 capabilities;
        if (useJavaSocketsFor(node)) {
            // The same preference order as selectTransport, applied to the buffer-sized factories.
            capabilities= prirono.codec.Platforms.createBuffer(node, bufferSize);
            if (capabilities == null) {
                Log2.log((Object) ("{%]Drs"), 15, "{%]ljS");
                capabilities= prirono.platform.LogBootstrap.getPlatform().createSocket(node, bufferSize);
            }
        }
        else {
            capabilities= prirono.platform.LogBootstrap.getPlatform().createSocket(node, bufferSize);
            if (capabilities == null) {
                Log2.log((Object) ("{%]bu7"), 15, "{%]ljS");
                capabilities= prirono.codec.Platforms.createBuffer(node, bufferSize);
            }
        }

        Log2.log((Object) ("{%]9oZ"+capabilities), 15, "{%]ljS");
        return capabilities;
    }

    /**
     * Checks if we should force Java sockets
     */
    private static boolean useJavaSocketsFor(XmlElement2 node)
    {
        // After the first call the cached flag wins, so a later node's UseJavaSockets attribute is
        // ignored. If the first node sets false and a later one sets true, false is still
        // returned.
        if (initialized) {
            return useJavaSockets;
        }
        else {
            // Get the default value
            useJavaSockets= prirono.platform.LogBootstrap.getPlatform().useJavaSocketsByDefault();
            if (node.hasAttribute("UseJavaSockets")) {
                // The attribute overrides the platform default, and that default is passed as the
                // fallback value.
                useJavaSockets= prirono.util.ValueParser.getBooleanOrDefault(node, "UseJavaSockets", useJavaSockets);
                Log2.log((Object) ("{%]PzC" + "{%]qbP" + "{%]ZAF"+useJavaSockets), 15, "{%]ljS");
            }
            // Set only after the flag is computed, which ends recomputation for the rest of the
            // process.
            initialized= true;
            return useJavaSockets;
        }
    }
}
