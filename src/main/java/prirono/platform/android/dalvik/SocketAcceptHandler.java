/*
 * Builds a DalvikClient from parts of the launcher's PrironoClientImpl: its executor, status
 * service, port listener, message listener and shutdown registry.
 */
package prirono.platform.android.dalvik;

import prirono.DataListener;
import prirono.Session3;
import prirono.util.OctoBuffer;

/**
 * Hands the accepted client connection to a new DalvikClient.
 */
public class SocketAcceptHandler implements DataListener
{
    final ClientProcessLauncher launcher;

    public void onData(final OctoBuffer buf, Session3 streamNode)
    {
        // A null stream node is only logged; through MessageListener this also sets the client's
        // error and schedules the error callback.
        if (streamNode == null)
        {
            PrironoClientImpl.getMessageListener(ClientProcessLauncher.getClient(launcher)).log("[{%]Swi] Got null socket");
            return;
        }
        final DalvikClient client = new DalvikClient(PrironoClientImpl.getSessionContext(ClientProcessLauncher.getClient(launcher)), streamNode,
                PrironoClientImpl.getStatusService(ClientProcessLauncher.getClient(launcher)), PrironoClientImpl.getPortListener(ClientProcessLauncher.getClient(launcher))
                , PrironoClientImpl.getMessageListener(ClientProcessLauncher.getClient(launcher)), PrironoClientImpl.getShutdownRegistry(ClientProcessLauncher.getClient(launcher)));
        // The new DalvikClient is attached to the PrironoClientImpl as a task before start is
        // called on it.
        PrironoClientImpl.acceptSession(ClientProcessLauncher.getClient(launcher), client);
        client.start();
    }

    SocketAcceptHandler(ClientProcessLauncher launcher){this.launcher = launcher;}
}
