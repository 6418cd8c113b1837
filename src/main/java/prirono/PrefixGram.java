/*
 * Wraps a parent key with a prefix depth and derives everything from that parent. The version is
 * the parent's plus 2 and the priority is the parent's plus 9. The text form is the parent's
 * followed by the depth in brackets, so depth 3 adds "[3]". Its XML form is a prefixgram element
 * that carries the depth as an attribute.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class PrefixGram extends ChainedKey
    {
    public PrefixGram(int depth,ProtocolFactory factory) {this(depth,factory,null);}
    PrefixGram(int depth,ProtocolFactory factory,MapCollection parameters)
        {
        // The depth is OR'd into 0xFFFF0000 before being passed up, so depth 3 gives 0xFFFF0003.
        super(0xFFFF0000|depth,factory,parameters);
        }
    @Override
    public int getVersion() {return parent.getVersion()+2;}
    @Override
    protected XmlNode toXml(HashArrayMap attributes)
        {
        LinkedNodeList children=new LinkedNodeList();
        attributes.put("prefix",Integer.toString(depth));
        // A matching UdpEndpoint parent is flattened into this element's attributes; any other
        // parent becomes a nested child node.
        if (parent instanceof UdpEndpoint && matches(parent)) ((UdpEndpoint)parent).writeFields(attributes);
        else children.addLast(parent.toXmlNode2());
        return new XmlNode("prefixgram",attributes,children);
        }
    @Override
    public TextAppender transform(TextAppender re) {return parent.transform(re).appendChar('[').appendInt(depth).appendChar(']');}
    @Override
    public int getPriority() {return parent.getPriority()+9;}
    }
