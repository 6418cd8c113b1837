/*
 * Timed task that probes HTTP reachability of a target. It connects either to the target directly
 * or to a relay address, and either sends a path request or opens a CONNECT tunnel. onReady
 * connects, and TestCompletion stores the session before running the success runnable. Response
 * examination sets the outcome: an X-BlueCoat-Via header clears proxyAllowed, 407 sets
 * authRequired with status 40023, and non-200 gives 40013. For CONNECT a HelloSender subtest
 * completes with 40001; otherwise the body is parsed as XML with status 40001. isDone, isActive
 * and getNode are read after finishing.
 */
package prirono;

import prirono.util.xml.XmlContext;
import prirono.util.xml.XmlNode;

public final class TestHttp
extends AbstractTimedTask
implements XmlConfigSource
{
    private Session3 connection;

    private HelloSender subTest;

    private boolean proxyAllowed = true;
    private boolean authRequired = false;
    private prirono.platform.AuthenticatorBase proxyCredentials;
    
    /**
     * These runnables are built with this at construction; static getters below hand some of them
     * to other classes in the package.
     */
    private final Runnable onSuccess = new HeaderSendTask(this);

    private final Runnable successCallback = new HeaderReceiver(this);
    private final Runnable onFailure = new AuthHeaderSender(this);
    private final Runnable failCallback = new FailureHandler(this);
    private final Runnable readyCallback = new HeaderReceiver2(this);
    
    private XmlNode xmlResult;
    private boolean debug;

    private final HostPort2 viaAddress;
    private final boolean viaRelay;
    private final HostPort2 target;
    private final boolean connect;
    private final boolean direct;

    private HttpRequestHeader buildRequest(boolean doNtlm)
    {
        HttpRequestHeader request = new HttpRequestHeader();
        if (!this.connect) {
            if (this.viaRelay && !doNtlm) {
                request.setPath("http://"+this.target+"/proxytest/protocol3/"+this.scheduler.getContext().getClientId());
            }
            else {
                request.setPath("/proxytest/protocol3/"+this.scheduler.getContext().getClientId());
            }
        }
        else if (this.connect) {
            request.setMethod("CONNECT");
            request.setPath(this.target.toString());
        }
        if (!doNtlm) {
            request.setHost(this.target.toString());
            request.setProtocol("HTTP/1.1");
            request.addUserAgent();
        }
        return request;
    }

    @Override
    public boolean isDone() {
        // Valid only after the task has finished; it reports whether a 407 was seen.
        Assert.check(this.isFinished());
        return (this.authRequired);
    }

    TestHttp(ConnectorGroup connector, 
            boolean viaRelay, HostPort2 target, boolean connect)
    {
        super(connector.scheduler);
        this.debug = ProxyAwareSession.isDebugEnabled();
        // When the debug flag is off, debug survives only if randomBelow(4) returns 0; otherwise
        // the skip is logged and debug is turned off.
        if (this.debug && !ProxyAwareSession.debugFlag && prirono.util.MathUtils.randomBelow(4) != 0) {
            Log2.log((Object) ("{%]KIk"+target+"{%]h85"+(viaRelay)), 15, "{%]h34");
            this.debug = false;
        }
        this.viaAddress = connector.getTransport();
        this.viaRelay = viaRelay;
        this.target = target;
        this.connect = connect;
        this.direct = false;
    }

    /**
     * Direct mode: connect is false and debug keeps its default false, because this constructor
     * never sets it.
     */
    TestHttp(Connection2 parent, 
            HostPort2 localhost, boolean viaRelay, HostPort2 target)
    {
        super(parent);
        this.viaAddress = localhost;
        this.viaRelay = viaRelay;
        this.target = target;
        this.connect = false;
        this.direct = true;
    }

    private void finishExamination(HttpResponse response)
    {
        if (this.debug) {
            this.logDebug("finishExamination: ["+this.target+"] response = "+response);
        }
        // Any status other than 200 ends the test with 40013 before connect or body handling.
        if (response.getStatusCode() != 200) {
            this.applyStatus(40013);
            return;
        }
        if (this.connect) {
            this.subTest = new HelloSender(this.connection, false);
            this.subTest.logPrefix= ("TestHttp("+this.target+"): ");
            // The tunnel is verified by a HelloSender over the same connection, and its completion
            // applies 40001.
            this.startWithCallback(this.subTest, this.completion(40001));
        }
        else {
            try {
                this.xmlResult = (XmlContext.parse(response.bodyText()));
                this.applyStatus(40001);
            }
            catch (prirono.util.ParseException2 e) {
                // An unparsable body is logged and ends the test with 40013 instead of 40001.
                Log2.logException(e,("{%]rey"+this), 12, "{%]h34");
                this.applyStatus(40013);
            }
        }
    }

    static Runnable getSuccessCallback(TestHttp t)
    {
        return t.successCallback;
    }

    private void connectAndExamine(HostPort2 viaAddress, Runnable onSuccess)
    {
        TcpAddress2 address= new TcpAddress2(viaAddress);
        TransferSession connection= address.connect(this.scheduler.getTransport(), ConnectOptions.DEFAULT);
        // TestCompletion stores the new session on this test, then runs onSuccess.
        this.startWithCallback(connection, new TestCompletion(this, connection, viaAddress, onSuccess));
    }

    @Override
    public boolean isActive()
    {
        Assert.check(this.isFinished());
        return this.proxyAllowed == true;
    }

    private void examineReply2(HttpResponse response)
    {
        if (this.debug) {
            this.logDebug("examineReply(connect="+this.connect+"): ["+this.target+"] responded\n"+response);
        }
        // Checked before the status code, so proxyAllowed is cleared even when the reply is a 407.
        if (response.getHeader("X-BlueCoat-Via") != null) {
            if (this.debug) {
                this.logDebug("Received the header option X-BlueCoat-Via ["+this.target+"]");
            }
            this.proxyAllowed = false;
        }
        // 407 records authRequired, fetches the platform authenticator and stops with 40023
        // without examining the body.
        if (response.getStatusCode() == 407) {
            this.authRequired = true;
            this.proxyCredentials = prirono.platform.LogBootstrap.getPlatform().getAuthenticator();
            Log2.log((Object) ("{%]tLG"+this.target+"{%]ZBl"), 10, "{%]h34");
            this.applyStatus(40023);
        }
        else {
            this.finishExamination(response);
        }
    }

    static Runnable getFailCallback(TestHttp t)
    {
        return t.failCallback;
    }

    private void replyNtlmChallenge(HttpResponse response)
    {
        if (this.debug) {
            this.logDebug(("replyNTMLChallengeHeader ["+this.target+"]"));
        }
        if (response.getHeader(("X-BlueCoat-Via")) != null) {
            this.proxyAllowed = false;
        }
        this.buildRequest(false);
        Log2.log((Object) ("{%]OqO"+this.target+"{%]1gh"), 10, "{%]h34");
        // An NTLM challenge ends the test with status 40108.
        this.applyStatus(40108);
    }

    @Override
    protected void onReady()
    {
        // A target is always required; a via address is required only when going through the
        // relay.
        Assert.check(this.target != null && (!this.viaRelay || this.viaAddress != null));
        this.connectAndExamine(this.viaRelay ? this.viaAddress : this.target, this.onSuccess);
        if (this.debug) {
            // Debug mode also queues a FinishedLogger.
            this.enqueue(new FinishedLogger(this));
        }
    }

    static HttpRequestHeader buildRequestOf(TestHttp t, boolean doNtlm)
    {
        return t.buildRequest(doNtlm);
    }

    static void runOn(TestHttp t, DuplexLink channel, Runnable callback)
    {
        t.startWithCallback(channel, callback);
    }

    static int getStatusCode(TestHttp t)
    {
        // Exposes the inherited status field to package classes.
        return t.status;
    }

    private void logDebug(String msg)
    {
        if (this.debug) {
            Log2.log((Object) ("" + msg), 15, "{%]h34");
        }
    }

    private void examineHeaders(HttpResponse response)
    {
        if (response.getHeader(("X-BlueCoat-Via")) != null) {
            this.proxyAllowed = false;
        }
        this.finishExamination(response);
    }

    static boolean isDirect(TestHttp t)
    {
        return t.direct;
    }

    @Override
    public String toString()
    {
        return "TestHttp("+this.viaAddress+","+this.target+","+this.connect+","+this.direct+","+this.viaRelay+","+this.connection+",true,"+this.proxyAllowed+","+this.proxyCredentials+")";
    }

    static boolean isViaRelay(TestHttp t)
    {
        return t.viaRelay;
    }

    static boolean isConnect(TestHttp t)
    {
        return t.connect;
    }

    static boolean isDebug(TestHttp t)
    {
        return t.debug;
    }

    static HostPort2 getTarget(TestHttp t)
    {
        return t.target;
    }

    static void logDebugOf(TestHttp t, String msg)
    {
        t.logDebug(msg);
    }

    static Session3 getConnection(TestHttp t)
    {
        return t.connection;
    }

    static void replyNtlmChallengeOf(TestHttp t, HttpResponse response)
    {
        t.replyNtlmChallenge(response);
    }

    static boolean tryStart(TestHttp t, SslChannel tlsConnector)
    {
        return t.offerTask(tlsConnector);
    }

    static void examineReplyOf(TestHttp t, HttpResponse response)
    {
        t.examineReply2(response);
    }

    static void examineHeadersOf(TestHttp t, HttpResponse response)
    {
        t.examineHeaders(response);
    }

    static Connection2 getParentState(TestHttp t)
    {
        return t.scheduler;
    }

    static void setConnection(TestHttp t, Session3 connection)
    {
        t.connection = connection;
    }

    @Override
    public XmlNode getNode()
    {
        // A CONNECT test reports the subtest's node; otherwise the parsed XML, which stays null
        // unless parsing succeeded.
        return this.subTest != null ? this.subTest.getNode() : this.xmlResult;
    }
}
