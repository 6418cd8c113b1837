/*
 * Runs one request as a ParallelRequestPool with one slot per route node. When no node list was
 * supplied, onReady adds and starts an AddressResolver child and queues a RouteResolveTask on it;
 * otherwise it sizes the pool with init. Each slot either connects through the context's proxy
 * settings or fails with a code, and a ConnectionRequestTask reports success back through
 * onResponse. The static accessors let other classes in the package read the parent and read or
 * replace the node array.
 */
package prirono;

public class MediaSource extends ParallelRequestPool implements PolicyCheck {
    private HttpResponse pendingResponse;
    int connectTimeout = 5000;
    int readTimeout = 5000;
    int defaultTimeout = 5000;
    IntCallback listener = null;
    
    protected final String sourceName;
    
    protected final ConnectionContext context;
    
    
    private final HostPort parent;
    
    private Node[] segments;
    
    protected final HttpRequestHeader descriptor;

    /**
     * At least one of hp or psa must be non-null or the assertion fails; the public constructor
     * passes a null hp, so there psa is required.
     */
    private MediaSource(ConnectionContext ctx,String tag,HostPort hp,ServerAddressSet psa,HttpRequestHeader req){
        super(ctx.connection,tag);
        if(hp==null && psa==null)
            Assert.checkWithMessage(false,"{%]Bj9");
        this.sourceName = tag;
        context = ctx;
        parent = hp;
        // A null psa leaves segments null, which makes onReady hand resolution to an
        // AddressResolver instead of calling init.
        segments = psa!=null? psa.getItems() : null;
        this.descriptor = req;
    }
    
    @Override
    protected final void onReady(){
        if(segments==null){
            // No address list given: resolve the parent first
            AddressResolver ar = new AddressResolver(this.scheduler,parent);
            this.addChild(ar);
            ar.start();
            ar.enqueue(new RouteResolveTask(this,ar));
            return;
        }
        if(segments==null)
            segments = new Node[]{new HttpRoute("",this.parent)};
        init(segments.length);
        return;
    }
    
    public MediaSource(ConnectionContext ctx,String tag,ServerAddressSet psa,HttpRequestHeader req){
        this(ctx,tag,null,psa,req);
    }
    
    @Override
    protected final GroupedEntry createSlot(int idx){
        GroupedEntry ret;
        Node loc = segments[idx];
        if(loc instanceof HttpRoute){
            ConnectOptions res = context.getProxyConfig().resolve(loc);
            ret = res==null ? newSlot(40027) : new ConnectionRequestTask(this,res,(HttpRoute)loc);
        }else{
            Log2.log((Object)("{%]1Qc"+loc+"{%]Rod"+this),5, sourceName);
            ret =  newSlot(40025);
        }
        return ret;
    }
    
    /**
     * Only status 200 maps to 40001; any other code, such as 404, is logged with the status line
     * and maps to 40029.
     */
    protected int checkResponse(AbstractRequest resp, HttpResponse rep){
        if(rep.getStatusCode()==200)
            return 40001;
        Log2.log((Object)(resp.describe()+"{%]wr0"+rep.getStatusLine()),15,sourceName);
        return 40029;
    }
    
    protected final boolean isResumable(){
        return false;
    }
    
    final void onResponse(HttpResponse rep,ConnectionRequestTask cct){
        Log2.log((Object)("{%]Y0e"+cct.request.describe()),15,sourceName);
        // A response that arrives after the pool stops pending is logged but neither kept nor
        // applied.
        if(this.isPending()){
            this.pendingResponse = rep;
            applyStatus(40001);
        }
    }
    
    @Override
    public final boolean check(boolean locked, int result, HttpResponse rep){
        return locked;
    }
    
    @Override
    protected final String describeSlot(int idx){
        return segments[idx].toString();
    }
    
    @Override
    public final String toString(){
        return descriptor.getMethod()+" "+descriptor.getPath();
    }

    static HostPort getParent(MediaSource source){
        return source.parent;
    }

    static Node[] getSegments(MediaSource source){
        return source.segments;
    }

    static void setSegments(MediaSource source,Node[] segments){
        source.segments = segments;
    }
}
