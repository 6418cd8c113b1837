package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

/**
 * An "http10stream" element: a byte stream carried by plain HTTP/1.0 requests over an HttpRoute,
 * for networks that pass nothing else. Each connection is an HttpPollConnection. Equality and hash
 * code depend only on the channel, never on attributes.
 */
public final class Http10Channel extends ResolvableNode
{
    public final HttpRoute channel;

    public Http10Channel(HttpRoute channel)
    {
        this(channel, null);
    }

    private Http10Channel(HttpRoute channel, MapCollection attr)
    {
        super(attr);
        this.channel = channel;
    }

    @Override
    public Node getParent()
    {
        return channel;
    }

    @Override
    protected XmlNode toXml(HashArrayMap attrs)
    {
        XmlNode n = new XmlNode("http10stream", attrs);
        XmlNode x = channel.toXml();
        // A channel with the same settings is written inline; otherwise it is nested.
        if (matches(channel))
        {
            n.addAttributes(x.getAttributes());
            n.addChildren(x.getChildren());
        }
        else
        {
            n.addChild(x);
        }
        return n;
    }

    @Override
    public ResolvableNode rebind(TransformOption option)
    {
        HttpRoute r = option.applyTo(channel);
        MapCollection attr = option.normalize(this);
        // Reused unless the option gave another route or attribute object.
        if (r != channel || attr != attributes)
            return new Http10Channel(r, attr);
        return this;
    }

    @Override
    public int getPriority()
    {
        // Polling is the last resort: it ranks behind the streaming HTTP transport.
        return channel.getPriority() + 200;
    }

    @Override
    public TextAppender transform(TextAppender res)
    {
        return channel.transform(res).appendOrNull(":http10stream");
    }

    /**
     * Opens a poll connection; content, when given, is the first data it sends.
     */
    @Override
    public TransferSession connect(ConnectionContext so, ConnectOptions options, OctoBuffer content)
    {
        if (so.system.socketSettings.logEnabled)
            Log2.log((Object) ("{%]Z1I" + this), 15, "{%]ZSx");

        TransferSession result = new TransferSession(so, this);
        HttpPollConnection connection = new HttpPollConnection(so, this, options, content, result);
        connection.start();
        return result;
    }

    /**
     * Only the client end of the polling transport is set out: a stream over this node fails at
     * once.
     */
    @Override
    public StreamNode createStream(ConnectionContext so)
    {
        if (so.system.socketSettings.logEnabled)
            Log2.log((Object) ("{%]rN1" + this), 15, "{%]ZSx");
        NodeStream result = new NodeStream(so, this);
        result.setState(40110);
        return result;
    }

    @Override
    protected boolean matches(Object a)
    {
        return a instanceof Http10Channel && channel.equals(((Http10Channel) a).channel);
    }

    @Override
    public int hashCode()
    {
        return channel.hashCode() ^ 0x10100;
    }
}
