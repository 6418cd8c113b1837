/*
 * Handles the XML commands on a "dalvik" session. An "open" command passes its osaport to the port
 * listener, and PortListener stores it and runs the ready callback. The optional sendnwevents flag
 * makes the session subscribe to the status service and send the current status at once. Later
 * updates arrive through newStatus and are sent from the executor. The constructor hands a
 * ShutdownCommandSender to runOrQueue on the shutdown registry, so a "shutdownclient" command is
 * tied to that registry firing.
 */
package prirono.platform.android.dalvik;

import prirono.Connection2;
import prirono.MarkerType;
import prirono.XmlElementHandler;
import prirono.util.OneShotListener;
import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlNode;

public final class DalvikSession extends XmlElementHandler implements NetworkEventListener, MarkerType
{
    final DalvikClient owner;

    protected void parseNode(XmlNode node) throws ParseException2
    {
        // A missing cmd attribute becomes the empty string, which lands in the unknown-command
        // branch and is logged.
        final String type = node.getAttributeOrDefault("cmd", "");

        if ("open".equals(type))
        {
            try
            {
                int n = ValueParser.getInt(node, "osaport");
                // The port listener runs before sendnwevents is read, so a bad sendnwevents value
                // still leaves the port stored and the ready callback run.
                DalvikClient.getPortListener(owner).onValue(n);
                DalvikClient.setSendNetworkEvents(owner, ValueParser.getBooleanOrDefault(node, "sendnwevents", false));
            }
            catch (ParseException2 e)
            {
                DalvikClient.getMessageListener(owner).log("[{%]B4B] Error parsing open msg: " + node);
                // After a parse failure, the session neither subscribes nor sends a status.
                return;
            }

            if (DalvikClient.isSendNetworkEvents(owner))
            {
                DalvikClient.getStatusService(owner).addListener(this);
                final NetworkStatus networkStatus = DalvikClient.getStatusService(owner).getNetworkStatus();
                // The current status is sent right after subscribing, so the peer does not wait
                // for the first change.
                send(toStatusXml(networkStatus));
            }

        }
        else
        {
            DalvikClient.getMessageListener(owner).log("[{%]B4B] Received unknown cmd: " + type);
        }
    }

    public void newStatus(NetworkStatus nsi)
    {
        // Once the session is finished, updates are dropped instead of being submitted.
        if (!isFinished())
        {
            executor.submit(new NetworkStatusSender(DalvikSession.this, nsi));
        }
    }

    /**
     * Builds an "e" element with cmd="nwstatus" and the state, detailedstate, type and subtype
     * fields of the status as attributes.
     */
    protected XmlNode toStatusXml(NetworkStatus nsi)
    {
        final XmlNode msg = new XmlNode("e");
        msg.setAttribute("cmd", "nwstatus");
        msg.setAttribute("state", nsi.state);
        msg.setAttribute("detailedstate", nsi.detailedstate);
        msg.setAttribute("type", nsi.type);
        msg.setAttribute("subtype", nsi.subtype);
        return msg;
    }

    public DalvikSession(DalvikClient owner, Connection2 session, OneShotListener onShutdown)
    {
        super(session);
        this.owner = owner;
        onShutdown.runOrQueue(new ShutdownCommandSender(this));
    }
}
