/*
 * Drives the client side. onStart requires an "AllFilesCopied" marker in installDir, then starts a
 * DirectConnector on the IPv4 loopback and makes ClientProcessLauncher its connected handler. The
 * launcher spawns the external process, and SocketAcceptHandler builds a DalvikClient for each
 * accepted connection. Those clients report the port through PortListener and problems through
 * MessageListener. Package-level static accessors expose fields and protected Service2 methods to
 * these helpers. signalAndStopMT starts shutdown on the executor, and status maps the service
 * state onto the OCI constants.
 */
package prirono.platform.android.dalvik;

import java.io.File;

import prirono.Connection2;
import prirono.DirectConnector;
import prirono.IntCallback;
import prirono.IpAddress;
import prirono.MessageSink;
import prirono.PortSelector;
import prirono.Service2;
import prirono.TaskQueue2;
import prirono.util.OneShotListener;

public final class PrironoClientImpl extends Service2 implements  PrironoClientIntf
{
    /**
     * Holds the last message logged through MessageListener and stays null until something is
     * logged.
     */
    private String error;
    private Runnable readyCallback;
    private Runnable errorCallback;
    /**
     * Null until onStart passes the marker check; ClientProcessLauncher reads it through
     * getSession.
     */
    private DirectConnector session;
    /**
     * Zero until PortListener stores the value from an "open" message.
     */
    private int osaPort;
    /**
     * ConnectTimeoutTask fires this registry, and each DalvikSession queues its shutdown command
     * on it.
     */
    private OneShotListener shutdownRegistry;
    /**
     * These helpers only keep this reference when created during field initialisation. They read
     * fields such as installDir later, after the constructor has set them.
     */
    private final Runnable launchTask = new ClientProcessLauncher(this);
    private final IntCallback portListener = new PortListener(this);
    private final MessageSink messageListener = new MessageListener(this);
    private final String installDir;
    private NetworkStatusService statusService;

    public PrironoClientImpl(Connection2 session,final String installDir,
                               Runnable readyCallback,Runnable errorCallback,NetworkStatusService statusService)
    {
        super(session);
        this.installDir = installDir;
        this.readyCallback = readyCallback;
        this.errorCallback = errorCallback;
        this.statusService = statusService;
        shutdownRegistry = new OneShotListener(true);
    }

    static IntCallback getPortListener(PrironoClientImpl o)
    {
        return o.portListener;
    }

    public String getError()
    {
        return error;
    }

    /**
     * Attaches an accepted DalvikClient as a task of this service.
     */
    static boolean acceptSession(PrironoClientImpl o, TaskQueue2 sstreamNode) {return o.attachTask(sstreamNode);}

    static void setError(PrironoClientImpl o, String msg) {o.error = msg;}

    /**
     * Returns OCI_RUNNING_OK while running; once finished, OCI_SHUTDOWN_OK after a normal end
     * (40001) and OCI_SHUTDOWN_ERROR after any other code.
     */
    public int status()
    {
        if (isRunning())
            return OCI_RUNNING_OK;

        if (isConnected())
            return OCI_SHUTDOWN_OK;
        return OCI_SHUTDOWN_ERROR;
    }

    static void scheduleRunnable(PrironoClientImpl o, Runnable errorCallback)
    {
        o.runLater(errorCallback);
    }

    static void setOsaPort(PrironoClientImpl o, int i) {o.osaPort = i;}


    @Override
    public void registerCompletionHandler(Runnable handler)
    {
        enqueue(handler);

    }

    /**
     * Start listening for incoming connections asynchronously.
     */
    protected void onStart()
    {
        File testFile = new File(installDir);
        testFile = new File(testFile, "AllFilesCopied");
        // Without the marker, the service ends with code 40039 before any port is opened or
        // process started.
        if (!testFile.exists())
        {
            applyStatus(40039);
            return;
        }

        PortSelector ports = DirectConnector.createPortSelector(7137, 300, 20);
        session = new DirectConnector(executor.getTransport(), IpAddress.LOOPBACK4, ports, false, true);

        attachTask(session);
        session.start();
        // launchTask is the ClientProcessLauncher bound to this object; it is set as the connected
        // handler after the connector has started.
        session.setConnectedHandler(launchTask);
    }

    static void scheduleTimeout(PrironoClientImpl o, long l, Runnable r)
    {
        o.postAt(l, r);
    }

    static OneShotListener getShutdownRegistry(PrironoClientImpl client) {return client.shutdownRegistry;}

    /**
     * Nothing is stopped directly here; ConnectTimeoutTask runs on the executor, fires the
     * shutdown registry and schedules the final completion.
     */
    public void signalAndStopMT()
    {
        executor.submit(new ConnectTimeoutTask(PrironoClientImpl.this));
    }


    static boolean handleCode(PrironoClientImpl o, int code)
    {
        return o.applyStatus(code);
    }

    static Runnable getErrorCallback(PrironoClientImpl client) {return client.errorCallback;}

    static MessageSink getMessageListener(PrironoClientImpl o) {return o.messageListener;}

    static NetworkStatusService getStatusService(PrironoClientImpl client) {return client.statusService;}

    /**
     * Returns subscribeAndCheck for the task; ClientProcessLauncher passes the listening node and
     * the ProcessWatch here.
     */
    static boolean closeSession(PrironoClientImpl prironoClientImpl, TaskQueue2 ltask) {
        return prironoClientImpl.subscribeAndCheck(ltask);
    }

    static Connection2 getSessionContext(PrironoClientImpl o) {return o.executor;}

    /**
     * Returns Service2's completion runnable for the given code; ConnectTimeoutTask uses it with
     * 40004.
     */
    static Runnable createErrorRunnable(PrironoClientImpl prironoClientImpl, int parm2) {
        return prironoClientImpl.completion(parm2);
    }

    public int getOsaPort() {
        return osaPort;
    }

    static Runnable getReadyCallback(PrironoClientImpl client) {return client.readyCallback;}

    static String getInstallDir(PrironoClientImpl client) {return client.installDir;}

    static DirectConnector getSession(PrironoClientImpl client) {return client.session;}
}
