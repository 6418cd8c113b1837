/*
 * Runnable that acts on one address-resolution reply for peer discovery.
 */
package prirono;

import prirono.util.ArrayUtils;
import prirono.util.PropertyDump;

public class ReplyTask implements Runnable {
    final PeerDiscovery owner;
    private final AddressResolver reply;
    private final String label;

    @Override
    public void run() {
        // On code 40001 the resolved addresses become the owner's peers; they are sorted in
        // natural order and logged before the batch runs. Any other code is logged with its
        // description, and the owner gets canConnect with 40121.
        if (reply.getCode() == 40001) {
            PeerDiscovery.setPeers(owner, reply.allAddresses());
            ArrayUtils.sortNatural(PeerDiscovery.getPeers(owner));
            Log2.log((Object) ("{%]YgP" + label + "{%]uhH" + PropertyDump.format(PeerDiscovery.getPeers(owner))), 15, "{%]RIr");
            PeerDiscovery.runBatch(owner);
        } else {
            Log2.log((Object) ("{%]oTC" + label + "{%]//d" + StatusCodes.describeCode(reply.getCode())), 10, "{%]RIr");
            PeerDiscovery.canConnect(owner, 40121);
        }
    }

    ReplyTask(PeerDiscovery peerDiscovery, AddressResolver resolver, String s) {
        owner = peerDiscovery;
        reply = resolver;
        label = s;
    }
}
