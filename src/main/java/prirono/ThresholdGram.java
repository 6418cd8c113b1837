package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.LinkedNodeList;
import prirono.collection.util.MapCollection;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class ThresholdGram
        extends ChainedKey {
    ThresholdGram(int range, ProtocolFactory sourceEndpoint, MapCollection dest) {
        // The range is masked to 16 bits. For example, 0x1FFFE becomes 0xFFFE, which is 65534.
        super(0xFFFF & range, sourceEndpoint, dest);
    }

    @Override
    public final int getPriority() {
        // This adds 7 to the parent's priority.
        return 7 + this.parent.getPriority();
    }

    @Override
    public final int getVersion() {
        return this.parent.getVersion();
    }

    @Override
    protected final XmlNode toXml(HashArrayMap xmlMap) {
        LinkedNodeList childNodes = new LinkedNodeList();

        // 65533 is the default threshold and is not written out
        if (this.depth != 65533) {
            xmlMap.put("threshold", Integer.toString(this.depth));
        }
        // The parent is written inline as attributes only when it is a matching UdpEndpoint.
        // Otherwise it becomes a child node.
        if (!(this.parent instanceof UdpEndpoint) || !matches(this.parent)) {
            childNodes.add(this.parent.toXmlNode2());
        } else {
            ((UdpEndpoint) this.parent).writeFields(xmlMap);
        }
        return new XmlNode("gridgram", xmlMap, childNodes);
    }


    public ThresholdGram(int range, ProtocolFactory sourceEndpoint) {
        this(range, sourceEndpoint, null);
    }

    @Override
    public final TextAppender transform(TextAppender sb) {
        this.parent.transform(sb);
        return sb.appendChar('[').appendChar('<').appendInt(this.depth).appendChar(']');
    }
}
