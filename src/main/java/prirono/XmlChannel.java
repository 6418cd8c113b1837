/*
 * One logical channel over a ChannelManager that stamps outgoing XML with the channel id and
 * enforces open/close order in both directions. parseNode handles outgoing nodes: it rejects
 * close, requires open as the first non-status command, adds type and id, and dispatches to the
 * parent. handleMessage handles nodes from the peer: close ends the channel and fails it with the
 * carried problem or 40029. Otherwise isopen must be the first non-status command, after which the
 * node is passed on through send.
 */
package prirono;

import prirono.util.ParseException;
import prirono.util.ParseException2;
import prirono.util.xml.XmlElement2;
import prirono.util.xml.XmlNode;

public final class XmlChannel extends XmlElementHandler implements XmlHandler {
    private boolean openSent = false;
    private boolean closed = false;
    private boolean openReceived = false;
    private ChannelManager parent;
    private String id;
    private String type;

    public XmlChannel(ChannelManager parent, String type, String id) {
        super(parent.getConfig());
        this.parent = parent;
        this.id = id;
        this.type = type;
        addCloseTask(new CloseTask4(this, parent, id));
        addNamedTask(new NamedTask(this, parent, id));
    }

    @Override
    public void handleMessage(XmlNode node) {
        // After a close, each later message is only logged.
        if (closed) {
            Log2.log((Object) "{%]2Z9", 10, "{%]bYz");
        } else {
            String s = node.getAttributeOrDefault("cmd", ((String) (null)));
            if ("close".equals(s)) {
                closed = true;
                // fail is skipped if the channel is already done. A problem child becomes the
                // failure, or a protocol error if it cannot be parsed.
                if (!isDone()) {
                    XmlNode problemNode = node.findChild("problem", (XmlNode) null);
                    if (problemNode == null) {
                        fail(40029);
                    } else {
                        try {
                            fail(Problem2.fromElement((XmlElement2) problemNode));
                        } catch (ParseException e) {
                            fail(ProtocolErrors.protocolError("" + e));
                        }
                    }
                }
                // Closing is reported only for channels whose open was sent.
                if (openSent) {
                    notifyClosed(this);
                }
            } else {
                if (s != null && !s.startsWith("status")) {
                    // Equal values mean a breach: isopen after one was already received, or
                    // another command before it. For example, a first message "data" fails.
                    if ("isopen".equals(s) == openReceived) {
                        fail(ProtocolErrors.protocolError((("We expect to receive an isopen message exacly once; we received unexpected message " + s) + " from peer")));
                        return;
                    }
                    openReceived = true;
                }
                send(node);
            }
        }
    }

    @Override
    public void sendClose(Problem2 problem) {
        Assert.check(isReady());
        // Builds a close node as if it came from the peer and feeds it through handleMessage, so a
        // local close takes the same path. Nothing happens unless open was sent and the channel is
        // not yet closed.
        if (openSent && !closed) {
            XmlNode node = (new XmlNode("e")).setAttribute("id", ("" + id)).setAttribute("cmd", "close");
            if (problem != null) {
                node.addChild(problem.toXml());
            }
            handleMessage(node);
        }
    }

    @Override
    protected void parseNode(XmlNode node) throws ParseException2 {
        String s = node.getAttributeOrDefault("cmd", ((String) (null)));
        if ("close".equals(s)) {
            throw new ParseException2(node, ("User should not send close messages"));
        }
        boolean flag = "open".equals(s);
        // Same rule for outgoing nodes: open must be the first non-status command, and may come
        // only once.
        if (s != null && !s.startsWith("status") && flag == openSent) {
            throw new ParseException2(node, (("An open message must be sent as the first message only; we were about to send an unexpected " + s) + " message to peer"));
        }
        if (flag) {
            node.setAttribute("type", type);
            openSent = true;
            notifyOpened(this);
        }
        node.setAttribute("id", ("" + id));
        parent.dispatch(node);
    }

    static boolean isOpenSent(XmlChannel channel) {
        return channel.openSent;
    }
}
