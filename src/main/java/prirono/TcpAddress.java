package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.ParseException;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

/**
 * TCP endpoint given by host name and port, not yet resolved. Through a proxy the name is passed
 * on as it is. A direct connection needs an address: a host that is an address literal connects
 * as a TcpAddress2, any other name gives a session already failed with 40017, so the caller
 * resolves the name first.
 */
public final class TcpAddress extends ResolvableNode {

    public final HostPort endpoint;

    public TcpAddress(HostPort endpoint) {
        super(null);
        Assert.check(endpoint != null);
        this.endpoint = endpoint;
    }

    /**
     * Keeps the endpoint of the source, with the given attributes.
     */
    private TcpAddress(TcpAddress source, MapCollection map) {
        super(map);
        this.endpoint = source.endpoint;
    }

    /** The address node for a literal host, or null when the host is a name. */
    private TcpAddress2 literal() {
        try {
            return new TcpAddress2(new HostPort2(endpoint));
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public Node getParent() {
        return null;
    }

    @Override
    public int getFlags() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 60;
    }

    @Override
    public StreamNode createStream(ConnectionContext ctx) {
        TcpAddress2 tcp = literal();
        if (tcp != null) {
            return tcp.createStream(ctx);
        }
        NodeStream stream = new NodeStream(ctx, this);
        stream.setState(40017);
        return stream;
    }

    @Override
    public TransferSession connect(ConnectionContext ctx, ConnectOptions opts, OctoBuffer msgBuf) {
        if (ctx.system.socketSettings.logEnabled) {
            Log2.log((Object)("{%]Z1I" + this + "{%]OvC" + opts), 15, "{%]ZSx");
        }
        if (opts == null) {
            return TransferSession.create(ctx, this, 40027);
        }
        if (opts.hasProxy()) {
            return TcpAddress2.connectViaProxy(ctx, this, endpoint.toString(), opts, msgBuf);
        }
        TcpAddress2 tcp = literal();
        return tcp != null ? tcp.connect(ctx, opts, msgBuf) : TransferSession.create(ctx, this, 40017);
    }

    @Override
    public ResolvableNode rebind(TransformOption opts) {
        MapCollection collection = opts.normalize(this);
        return collection != attributes ? new TcpAddress(this, collection) : this;
    }

    @Override
    protected XmlNode toXml(HashArrayMap x) {
        x.put("ipp", endpoint.toString());
        writeOptions(x);
        return new XmlNode("tcp", x);
    }

    @Override
    public TextAppender transform(TextAppender out) {
        return out.appendOrNull("TCP:").appendObject(endpoint);
    }

    @Override
    protected boolean matches(Object o) {
        return o instanceof TcpAddress && endpoint.equals(((TcpAddress) o).endpoint);
    }

    @Override
    public int hashCode() {
        return endpoint.hashCode() ^ 0x3c6ef372;
    }
}
