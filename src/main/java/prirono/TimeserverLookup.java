package prirono;

import prirono.util.xml.XmlNode;

public class TimeserverLookup implements java.lang.Runnable {
    final TimeGetter owner;
    private final MultiPartLoader config;


    /**
     * A missing "timeservers" node, or one with no usable addresses, fails the owner with 40021.
     * Otherwise the parsed set is installed.
     */
    @Override
    public void run()  {
        final XmlNode node = config.getNode("timeservers");
        if (node == null) {
            Log2.log((Object) "{%]Qjr", "{%]mwZ", 12, "{%]GZg");
            TimeGetter.fail(owner, 40021);
        } else {
            final ServerAddressSet delta = AddressParser.parseAddresses(node, 138);
            if (delta.isEmptySet()) {
                Log2.log("Dirserver gave no good timeservers addresses", "Cannot locate timeserver", 5, "{%]GZg");
                TimeGetter.fail(owner, 40021);
            } else {
                TimeGetter.setServers(owner, delta);
            }
        }
    }


    TimeserverLookup(TimeGetter timeout, MultiPartLoader s) {
        this.owner = timeout;
        this.config = s;
    }
}
