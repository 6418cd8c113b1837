package prirono;

import java.io.IOException;

import javax.net.ssl.SSLContext;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

/**
 * An "ssl" element: TLS over an inner node, with the key and the trusted certificates named by
 * their aliases in the socket system's sslconfig. Equality and hashing use the inner node and both
 * aliases.
 */
public final class SslConfig2 extends ResolvableNode
{
    public final ResolvableNode inner;
    public final String keyAlias;
    /** Comma separated aliases of the trusted certificates. */
    public final String trustAliases;

    public SslConfig2(ResolvableNode inner, String keyAlias, String trustAliases)
    {
        this(inner, keyAlias, trustAliases, null);
    }

    private SslConfig2(ResolvableNode inner, String keyAlias, String trustAliases, MapCollection attr)
    {
        super(attr);
        this.inner = inner;
        this.keyAlias = keyAlias;
        this.trustAliases = trustAliases;
    }

    @Override
    public int getPriority()
    {
        // The TLS layer adds 10 to the inner priority.
        return inner.getPriority() + 10;
    }

    @Override
    protected boolean matches(Object arg1)
    {
        boolean result = false;
        if (arg1 instanceof SslConfig2)
        {
            SslConfig2 other = (SslConfig2) arg1;
            result = keyAlias.equals(other.keyAlias) && trustAliases.equals(other.trustAliases)
                    && inner.equals(other.inner);
        }
        return result;
    }

    @Override
    public Node getParent()
    {
        return inner;
    }

    @Override
    public TextAppender transform(TextAppender tx)
    {
        return inner.transform(tx).appendOrNull("(ssl ").appendOrNull(keyAlias).appendChar('/')
                .appendOrNull(trustAliases).appendChar(')');
    }

    @Override
    protected XmlNode toXml(HashArrayMap attrs)
    {
        LinkedNodeList children = new LinkedNodeList();
        attrs.put("keyAlias", keyAlias);
        attrs.put("trustAliases", trustAliases);
        children.addLast(inner.toXmlNode2());
        return new XmlNode("ssl", attrs, children);
    }

    @Override
    public ResolvableNode rebind(TransformOption service)
    {
        ResolvableNode newInner = service.applyTo(inner);
        MapCollection newAttrs = service.normalize(this);
        // Returns this when neither the inner node nor the attributes changed by reference.
        return (newInner != inner || newAttrs != attributes)
                ? new SslConfig2(newInner, keyAlias, trustAliases, newAttrs) : this;
    }

    /**
     * Connects the inner node and runs the client handshake over it with the context that the
     * socket system's sslconfig builds for the aliases; without one the session fails.
     */
    @Override
    public TransferSession connect(ConnectionContext ctx, ConnectOptions options, OctoBuffer headers)
    {
        if (ctx.system.socketSettings.logEnabled) Log2.log((Object) ("{%]Z1I" + this), 15, "{%]ZSx");

        SSLContext sslContext = null;
        Object config = ctx.system.socketSettings.proxyHandler;
        if (config instanceof SslConfig)
        {
            try
            {
                sslContext = ((SslConfig) config).createContext(this);
            }
            catch (IOException e)
            {
                Log2.log((Object) (this + ": " + e), 143, "{%]ZSx");
            }
        }
        return new SecureSession(ctx, this, options, headers, sslContext);
    }

    /**
     * TLS is only set out for connections: a stream over this node fails at once.
     */
    @Override
    public StreamNode createStream(ConnectionContext ctx)
    {
        if (ctx.system.socketSettings.logEnabled) Log2.log((Object) ("{%]rN1" + this), 15, "{%]ZSx");

        NodeStream result = new NodeStream(ctx, this);
        result.setState(40110);
        return result;
    }

    @Override
    public int hashCode()
    {
        return inner.hashCode() + keyAlias.hashCode() * 31 + trustAliases.hashCode();
    }
}
