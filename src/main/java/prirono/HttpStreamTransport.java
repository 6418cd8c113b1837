package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.Cancellers;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;
import prirono.DataSource;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

/**
 * Opens streams by POSTing an init request over an HttpRoute. Equality and hash code depend only
 * on the channel, never on attributes.
 */
public final class HttpStreamTransport extends ResolvableNode
{
    public final HttpRoute            channel;
    /**
     * This fixed prefix is written at the start of every init request body, before any caller
     * content. payload() returns this same array, so it must not be changed.
     */
    private static final byte[] initPayload = {
            0x6E,(byte)0x9F,0x0D,0x27,
            0x05,0x25,0x2E,0x37,
            0x63};
    
    public HttpStreamTransport(HttpRoute channel)
    {
        this(channel,null);
    }
    
    public  Node getParent()
    {
        return channel;
    }
    
    
    
    
    protected XmlNode toXml(HashArrayMap objectRefTable)
    {
        XmlNode n = new XmlNode("httpstream",objectRefTable);
        XmlNode x = channel.toXml();
        // An inlined channel adds its two XML parts directly. Otherwise the whole channel element
        // is nested.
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

    
    public ResolvableNode rebind(TransformOption option)
    {
        HttpRoute r = option.applyTo(channel);
        MapCollection attr = option.normalize(this);
        // A new transport is built only when the option returned a different route or attribute
        // object, compared by reference. Otherwise this instance is reused.
        if (r != channel || attr != attributes)
            return new HttpStreamTransport(r,attr);
        return this;
    }
    
    public int getPriority()
    {
        // Adds 100 on top of the channel's own priority.
        return channel.getPriority()+100;
    }
    
    public TextAppender transform(TextAppender res)
    {
        return channel.transform(res).appendOrNull(":httpstream");
    }
    
    public TransferSession connect(ConnectionContext so, ConnectOptions channelType, OctoBuffer content)
    {
        if (so.system.socketSettings.logEnabled)
            Log2.log((Object)("{%]Z1I" + this),15,"{%]ZSx");
     
        TransferSession result = new TransferSession(so,this);
        HttpRequestHeader req = new HttpRequestHeader();
        req.setMethod("POST");
        req.setHeader("Cache-Control", "no-cache");
        // The current time goes into the path, so init request paths vary from call to call.
        req.setPath("/init/" + Time.now());
        req.setVersion("HTTP/1.1");
     
        OctoBuffer pay = new OctoBuffer();
        pay.write(initPayload);      
        pay.advance(2);
     
        // Content is optional. When it is null, the body is only the fixed prefix.
        if (content != null)
        {
            pay.appendAll(content);
        }
     
        req.setBody((ByteStream)pay);
        RequestBuilder connection = channel.connect(so,channelType,req);
        // The canceller and the listener are both set before start(), so the response and any
        // cancel are seen from the first moment.
        result.setSource(connection);
        connection.addListener(new InitResponseHandler(this,result,connection));
     
        // go!
        connection.start();
        
        return result;
    }
    
    
    protected boolean matches(Object a)
    {
        boolean eq;
        if (!(a instanceof HttpStreamTransport))
        {
            eq = false;
        }
        else
        {
            HttpStreamTransport b = (HttpStreamTransport)a;
            eq = channel.equals(b.channel);
        }
        return eq;
    }
    
    
    public StreamNode createStream(ConnectionContext so)
    {
        if (so.system.socketSettings.logEnabled)
            Log2.log((Object)("{%]rN1" + this),15,"{%]ZSx");
        // The writer uses the channel's path with "/init" appended.
        HttpRoute route = channel.withPath(channel.path + "/init");
     
        HttpStreamWriter result = new HttpStreamWriter(this,so,route);
        result.attach(route.newRequestWithListener(so, result), true);
        return result;
    }
    
    protected HttpStreamTransport(HttpRoute channel, MapCollection attr)
    {
        super(attr);
        this.channel = channel;
    }
    
    
    public int hashCode()
    {
        // Uses only the channel, which keeps it consistent with matches.
        return channel.hashCode()^0x121917;
    }
    
    

    static byte[] payload()
    {
        return initPayload;
    }
}
