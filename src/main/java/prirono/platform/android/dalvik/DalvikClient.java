/*
 * Serves one connection accepted from the spawned process. The constructor stores callbacks shared
 * with PrironoClientImpl and attaches the socket as a task. onStart builds a ChannelManager and a
 * ConnectionHandler3 over that socket and links each to the other. New channels are created by
 * SessionFactory, and closing the socket runs a SessionStopper on the channel manager. Static
 * accessors let DalvikSession and SessionFactory read the listeners, the shutdown registry and the
 * network-events flag.
 */
package prirono.platform.android.dalvik;

import prirono.ChannelManager;
import prirono.Connection2;
import prirono.ConnectionHandler3;
import prirono.IntCallback;
import prirono.MessageSink;
import prirono.Service2;
import prirono.Session3;
import prirono.util.OctoBuffer;
import prirono.util.OneShotListener;

public final class DalvikClient extends Service2 implements DalvikConnection
{
    private Session3 socket;
    private IntCallback portListener;
    private MessageSink messageListener;
    /**
     * Stays false until an "open" message sets it; DalvikSession reads it right after to decide
     * whether to subscribe to status updates.
     */
    private boolean sendNetworkEvents = false;
    private NetworkStatusService statusService;
    private OneShotListener shutdownRegistry;

    public DalvikClient(Connection2 session, Session3 direct, NetworkStatusService statusService,
                        IntCallback portListener, MessageSink listener, OneShotListener onShutdown)
    {
        super(session);
        this.statusService = statusService;
        this.portListener = portListener;
        this.messageListener = listener;
        this.socket = direct;
        shutdownRegistry = onShutdown;
        attachTask(direct);
    }

    @Override
    public void onStart()
    {
        final ChannelManager channels = new ChannelManager(false, executor);
        attachTask(channels);

        final ConnectionHandler3 onReady = new ConnectionHandler3(executor, new OctoBuffer(), socket, "{%]B4B");
        attachTask(onReady);
        // Listener and writer links are set in both directions before either task is started, so
        // each has its peer when it begins.
        channels.setListener(onReady);
        onReady.setWriter(channels);
        channels.start();
        onReady.start();
        // Socket close is routed to SessionStopper, which shuts down this ChannelManager.
        socket.onClose(new SessionStopper(DalvikClient.this, channels));

        // Every session type the peer opens passes through SessionFactory.create, which picks
        // DalvikSession or RejectedSession.
        channels.setHandler(new SessionFactory(DalvikClient.this));
    }

    static MessageSink getMessageListener(DalvikClient o) {return o.messageListener;}

    static OneShotListener getShutdownRegistry(DalvikClient o) {return o.shutdownRegistry;}

    static IntCallback getPortListener(DalvikClient o) {return o.portListener;}

    static Connection2 getSessionContext(DalvikClient o) {return o.executor;}

    static boolean isSendNetworkEvents(DalvikClient client) {return client.sendNetworkEvents;}

    static void setSendNetworkEvents(DalvikClient client, boolean b) {client.sendNetworkEvents = b;}

    static NetworkStatusService getStatusService(DalvikClient client) {return client.statusService;}
}
