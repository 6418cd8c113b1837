/*
 * Launches the external client process once the DirectConnector reports it is connected, unless
 * the client has already stopped. It takes the connector's listening node and routes connections
 * accepted on it to a SocketAcceptHandler. It then runs ./PrironoClient with that node's root port
 * as its only argument. The node and a ProcessWatch around the new process are both registered
 * through closeSession. If there is no free port or exec fails, the code goes to handleCode, a
 * message is logged, and nothing further is started.
 */
package prirono.platform.android.dalvik;

import java.io.File;
import java.io.IOException;

import prirono.StreamNode;
import prirono.util.ProcessWatch;

public class ClientProcessLauncher implements Runnable
{
    final PrironoClientImpl client;

    public void run()
    {
        // When the client is already stopped, run does nothing.
        if (!client.isStopped())
            if (!PrironoClientImpl.getSession(client).hasFreePort())
            {
                // The error code comes from the connector itself, so the caller's status reflects
                // the port failure rather than a fixed code.
                PrironoClientImpl.handleCode(client, PrironoClientImpl.getSession(client).getPortError());
                PrironoClientImpl.getMessageListener(client).log("[{%]Swi] couldn't find a port to bind to");
            }
            else
            {
                StreamNode node = PrironoClientImpl.getSession(client).getHttpConnection();
                node.attach(new SocketAcceptHandler(ClientProcessLauncher.this));
                // From here the listening node is served by SocketAcceptHandler; it and the process
                // watch below are tied to this client, which ends when either of them ends.
                PrironoClientImpl.closeSession(client, node);
                final String[] start = new String[2];
                start[0] = "./PrironoClient";
                // The process learns where to connect back from this argument; for a root on port
                // 7200 it receives "-dalvikport:7200".
                start[1] = "-dalvikport:" + node.getNode().root().getPort();
                Process process = null;
                try
                {
                    // The relative "./PrironoClient" resolves against installDir, which is the
                    // working directory.
                    process = Runtime.getRuntime().exec(start, null, new File(PrironoClientImpl.getInstallDir(client)));
                }
                catch (IOException e)
                {
                    PrironoClientImpl.handleCode(client, 40029);
                    PrironoClientImpl.getMessageListener(client).log("[{%]Swi] Error starting prirono client: " + e.getMessage());
                    // Returning here leaves the listening node registered but creates no
                    // ProcessWatch.
                    return;
                }

                final ProcessWatch processWatch = new ProcessWatch(PrironoClientImpl.getSessionContext(client), process, 15000, 2000);
                PrironoClientImpl.closeSession(client, processWatch);
            }
    }

    /**
     * SocketAcceptHandler reaches the client through this accessor instead of holding its own
     * reference.
     */
    static PrironoClientImpl getClient(ClientProcessLauncher o) {return o.client;}



    ClientProcessLauncher(PrironoClientImpl client){this.client = client;}
}
