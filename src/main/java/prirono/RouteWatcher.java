/*
 * Watches an Octostream address. When a failure reports a different protocol factory, it builds a
 * new address from that factory, the kept session and the old attributes, and passes it to
 * updateNode. The node given to onFailure must be a ProtocolFactory. Client id and filter are read
 * once at construction.
 */
package prirono;

public final class RouteWatcher  extends FilteredBase {
    final ConnectionFactory5 session;
    final String clientId;
    final PairComparator options;
    OctostreamAddress route;

    @Override
    protected void onFailure(Node node) {
        Object value = node;
        ProtocolFactory factory = (ProtocolFactory) value;
        if (!factory.equals(route.transport)) {
            route = new OctostreamAddress(factory, session, route.attributes);

            updateNode(route);
        }
    }

    public RouteWatcher(OctostreamAddress address,
                        ConnectionContext transport) {
        super(transport, address);

        route = address;
        session = address.protocol;
        clientId = (String) address.getOption(Setting.paramsServer);
        options = (PairComparator) address.getOption(Setting.filter);
    }
}
