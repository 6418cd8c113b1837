package prirono;

import prirono.util.xml.XmlNode;

public final class TimedNode {
    public final XmlNode node;
    public final long minTime;
    public final long maxTime;

    /**
     * minTime is clamped to at most l, so minTime <= maxTime. For example, start 900 and l 500
     * give 500..500.
     */
    TimedNode(XmlNode node, long start, long l) {
        this.node = node;

        this.minTime = Math.min(start, l);
        this.maxTime = l;
    }
}
