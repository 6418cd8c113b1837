/*
 * Wraps an inner ResolvableNode with a ShapedSpec. Matching, hashing, text and XML forms combine
 * the shape with the inner node, and priority is the inner node's priority plus 5. connect and
 * createStream build a shaped session or stream around the one the inner node produces. rebind
 * creates a new node only when the transform changes the inner node or the attributes.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class ShapedExpression extends ResolvableNode
{
    public final ResolvableNode inner;
    public final ShapedSpec shape;

    @Override
    public int getPriority()
    {
        // The shaping layer adds 5 to the inner priority.
        return inner.getPriority() + 5 ;
    }

    @Override
    protected boolean matches(Object arg1)
    {
        boolean result = false;
        if (arg1 instanceof ShapedExpression)
        {
            ShapedExpression other = (ShapedExpression) arg1;
            // Both the shape and the inner node must be equal, which matches hashCode summing the
            // two hashes.
            result = shape.equals(other.shape) && inner.equals(other.inner);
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
        // The text form is the inner node's text followed by "(shaped <shape>)".
        return inner.transform(tx).appendOrNull("(shaped ").appendTo(shape).appendChar(')');
    }


    @Override
    protected XmlNode toXml(HashArrayMap shapeAttrs)
    {
        LinkedNodeList children = new LinkedNodeList();
        // The shape writes its attributes into the given map, which becomes the element's
        // attributes; the inner node's XML is the only child.
        shape.writeTo(shapeAttrs);
        children.addLast(inner.toXmlNode2());
        return new XmlNode("shaped", shapeAttrs, children);
    }


    @Override
    public ResolvableNode rebind(TransformOption service)
    {
        ResolvableNode newAlt = service.applyTo(inner);
        MapCollection newAttrs = service.normalize(this);
        // Returns this when neither the inner node nor the attributes changed.
        return (newAlt != inner || newAttrs != attributes) ? new ShapedExpression(newAlt, shape, newAttrs) : this;
    }


    public ShapedExpression(ShapedSpec shape, ResolvableNode inner)
    {
        // The public constructor takes the shape first and starts with null attributes; the
        // private one takes the inner node first and carries attributes from rebind.
        super(null);
        this.inner = inner;
        this.shape = shape;
    }


    private ShapedExpression(ResolvableNode inner, ShapedSpec shape, MapCollection attr)
    {
        super(attr);
        this.inner = inner;
        this.shape = shape;
    }


    @Override
    public TransferSession connect(ConnectionContext ctx, ConnectOptions options, OctoBuffer headers)
    {
        if (ctx.system.socketSettings.logEnabled) Log2.log((Object) ("{%]Z1I" + this), 15, "{%]ZSx");

        TransferSession result  = new TransferSession(ctx, this);

        TransferSession handle2 = this.inner.connect(ctx, options, headers);
        // The inner session must be an SslChannel, because it is cast before becoming the result's
        // source.
        result.setSource((SslChannel)handle2);

        // A ForwardTask queued on the inner handle links the inner session to the shaped result.
        handle2.enqueue(new ForwardTask(this, handle2, result));
        return result;
    }


    @Override
    public StreamNode createStream(ConnectionContext ctx)
    {
        if (ctx.system.socketSettings.logEnabled) Log2.log((Object) ("{%]rN1" + this), 15, "{%]ZSx");

        ShapedStreamNode result = new ShapedStreamNode(ctx, this);
        
        // The MessageSender links this node to the new stream, and the inner node opens its stream
        // through it as the child.
        MessageSender config = new MessageSender(this, result);
        result.setChild(inner.openStream(ctx, config));

        return result;
    }


    @Override
    public int hashCode()
    {
        return inner.hashCode() + shape.hashCode();
    }
}
