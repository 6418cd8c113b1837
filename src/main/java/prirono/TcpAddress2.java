/*
 * Route node for a TCP host and port, with an optional reuse-address flag. connect chooses among
 * three paths. Without options it returns a session created with 40027. With a proxy it tunnels to
 * the proxy and sends a CONNECT request. Otherwise it connects directly, running the connect task
 * inline or on the system connection factory. createStream resolves the host and routes through
 * the system router.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.OctoBuffer;
import prirono.util.TextAppender;
import prirono.util.xml.XmlNode;

public final class TcpAddress2 extends ResolvableNode {   

    @Override
    public HostPort2 root() {
        return target;
    }

    @Override
    public Node getParent() {
        return null;
    }

    /**
     * Only port 0 reports descendants.
     */
    @Override
    public boolean hasAnyDescendant() {
        return target.getPort() == 0;
    }

    /**
     * Builds a CONNECT request for the host unless the options carry a prebuilt one, then connects
     * straight to the proxy target. If that session is still running or ended with 40001, it
     * returns a second session for the real node, which a ProxyConnectTask completes once the
     * first ends. A session already finished with another status is returned as is.
     */
    public static TransferSession connectViaProxy(
            ConnectionContext ctx, ResolvableNode node, String host, ConnectOptions opts, OctoBuffer msgBuf) {
        Assert.requireNonNull(opts.route);
        TcpAddress2 tunnel = new TcpAddress2(opts.target.address);
        OctoBuffer schedule;
        if(opts.prebuilt==null) {
            schedule = new OctoBuffer(70);
            schedule.prependChars("CONNECT "+host+" HTTP/1.1\r\nHost: "+host+"\r\n\r\n");
        } else {
            schedule = null;
        }
        TransferSession j = connectDirect(ctx, tunnel, opts, schedule);
        if(!j.isDone() || j.getStatus()==40001) {            
            TransferSession j2 = new TransferSession(ctx, node, msgBuf);            
            j.onDone(new ProxyConnectTask(j, host, opts, msgBuf, j2));
            j = j2;
        }
        return j;
    }

    public final HostPort2 target;
    public final boolean reuseAddr;

    @Override
    public StreamNode createStream(ConnectionContext ctx) {
        if(ctx.system.socketSettings.logEnabled) {
            Log2.log((Object)("{%]rN1" + this), 15, "{%]ZSx");
        }
        HostPort2 resolved = ctx.system.resolveHost(target);
        // A new node is made only when resolution returns a different HostPort2 instance, and the
        // reuse flag carries over.
        TcpAddress2 tcp = resolved!=target ? new TcpAddress2(resolved, reuseAddr) : this;
        return FilteredRoute.wrapIfFiltered(this, ctx.system.router.route(ctx, tcp));        
    }

    private static TransferSession connectDirect(ConnectionContext ctx, 
            TcpAddress2 tcp, ConnectOptions opts, OctoBuffer msgBuf) {
        TransferSession j = new TransferSession(ctx, tcp, msgBuf);
        // only values that fit in 16 bits are valid ports
        if((tcp.target.getPort()&~0xffff) != 0) {
            // Out-of-range ports fail the session with 40003 at once, and no connect task is made.
            // Example: 70000 has bits above 0xffff and fails, while 65535 passes.
            Log2.log((Object)("{%]QVq" + tcp + "{%]gh/"), 15, "{%]ZSx");
            j.fail(40003);
        } else {           
            Runnable ct = new ConnectTask11(ctx, j, opts, tcp);                
            // With no connection factory the connect runs inline on the caller's thread, so the
            // returned session may already be done.
            if(ctx.system.connectionFactory == null) {
                ct.run();   
            } else {
                ctx.system.connectionFactory.post(ct);
            }        
        } return j;
    }

    @Override
    public int getFlags() {
        return 2;
    }

    @Override
    protected XmlNode toXml(HashArrayMap x) {
        writeTcpOptions(x);
        return new XmlNode("tcp", x);
    }

    /**
     * Writes ipp and the base options, and writes reuseAddr only when it is true.
     */
    public final void writeTcpOptions(HashArrayMap x) {
        x.put("ipp", target.toString());
        writeOptions(x);
        if(reuseAddr) x.put("reuseAddr", "true");
    }

    @Override
    public TextAppender transform(TextAppender re) {
        return re.appendOrNull("TCP:").appendObject(target);
    }
    
    @Override
    public int getPriority() {return 60;}

    /**
     * LENIENT_POLICY on a node with reuseAddr set gives a copy with the flag off and the
     * normalized attributes. Otherwise a copy is made only when normalizing returned a different
     * collection; else this node is returned.
     */
    @Override
    public ResolvableNode rebind(TransformOption opts) {
        TcpAddress2 result = this;
        MapCollection collection = opts.normalize(this);
        if(opts==TransformOption.LENIENT_POLICY && reuseAddr) {
            result = new TcpAddress2(this, false, collection);
        } else if(collection!=attributes) {
            result = new TcpAddress2(this, reuseAddr, collection);
        }
        return result;
    }

    /**
     * The hash uses only the target, matching matches, which compares targets alone; reuseAddr and
     * attributes don't count.
     */
    @Override
    public int hashCode() {
        return target.hashCode() ^ 0x9fe28a62;
    }
    
    public TcpAddress2(HostPort2 addr) {
        this(addr, false);
    }
    
    public TcpAddress2(HostPort2 to, boolean reuseAddr) {
        super(null);
        Assert.check(to != null);
        this.target = to;
        this.reuseAddr = reuseAddr;
    }
    
    private TcpAddress2(TcpAddress2 to, boolean reuseAddr, MapCollection map) {
        super(map);
        this.target = to.target;
        this.reuseAddr = reuseAddr;        
    }

    @Override
    protected boolean matches(Object o) {
        return o instanceof TcpAddress2 && target.matches(((TcpAddress2)o).target);
    }

    @Override
    public TransferSession connect(ConnectionContext ctx, ConnectOptions opts, OctoBuffer msgBuf) {
        if(ctx.system.socketSettings.logEnabled) {
            Log2.log((Object)("{%]Z1I" + this + "{%]OvC" + opts), 15, "{%]ZSx");
        }
       
        // Null options give a session created with status 40027.
        return opts==null ? TransferSession.create(ctx,this,40027) :
            opts.hasProxy() ? connectViaProxy(ctx, this, target.toString(), opts, msgBuf) :
                connectDirect(ctx, this, opts, msgBuf);        
    }    
}
