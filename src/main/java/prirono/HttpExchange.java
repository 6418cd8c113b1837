/*
 * One HTTP connection over the channel of a finished transfer session. Outgoing request headers
 * collect in a buffer that is written to the channel, and a SendPipeline reads responses, which
 * onReady2 parses and hands to the attached request session. After each response it records
 * keep-alive, HTTP/1.1 and the remaining body length. retry uses these to choose between reusing
 * the connection and failing it. End states are set through applyStatus with 40004, 40025, 40103
 * or 40104.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.OctoBuffer;
import prirono.util.PropertyDump;

public final class HttpExchange extends StateMachine implements Callback2, Stoppable {

    /**
     * Non-null once the connection must not be reused, and retry then fails with this text. It is
     * set when a response denies keep-alive.
     */
    String host;
    private OctoBuffer buffer;
    /**
     * Body bytes still expected after the last response header: 0 when none, else the content
     * length, or Long.MAX_VALUE when that length is negative.
     */
    private long deadline;
    boolean keepAlive = false;
    boolean http11 = false;   
    /** Set once a request with proxy credentials went out here; NTLM authenticates the connection. */
    boolean authenticated = false;
    ClientChannel pending;
    final Session3 channel;
    final ConnectionContext context;
    HttpRequestSession response;
    final ResolvableNode route;
    final SendPipeline reader;

    HttpExchange(TransferSession j, ResolvableNode route) {
        this.context = j.context;
        this.route = route;
        this.channel = j.getResultNow();
        // Response pipeline over the channel, added as a task. Its state drives onReady2.
        reader = new SendPipeline(channel, false, 30000, false);
        addTask(reader);
    }

    
    void writeTo(HttpRequestHeader header) {
        if(!isStopped()) {
            // The buffer and the channel listener are created on the first header only, so an
            // exchange that never writes registers nothing.
            if(buffer == null){
                buffer = new OctoBuffer();
                channel.addListener(this);
            }
            header.writeBuffer(buffer);
            // The flag stays true once any header has carried Proxy-Authorization.
            authenticated |= header.hasHeader("Proxy-Authorization");
        }
    }
    
    @Override
    public void shutdown() {
        applyStatus(40004);
    }

    void attach(HttpRequestSession response) {
        this.response = response;
        reader.register(this);
    }

    @Override
    protected void onStart() {
        // If the exchange was parked in a client channel's cache for its route, it is taken out
        // when it starts. A different cached value only triggers a quiet assertion, and pending is
        // cleared either way.
        if(pending != null) {
            Object value = pending.timeoutCache.removeAndGet(route);
            if(value != this) {
                Assert.checkQuietWithMessage(false, "{%]CAz" + this + "{%]M3h" + value);
            } pending = null;    
        }
    }    
    
    /**
     * Decides reuse from the Connection header tokens, and the first match wins: close gives
     * false, keep-alive gives true. With neither token, any protocol other than HTTP/1.0 allows
     * it. Example: "Upgrade, Close" returns false; no header on HTTP/1.1 returns true.
     */
    private static boolean allowsKeepAlive(HttpResponse response) {
        String header = response.getHeader("Connection");
        boolean result = false;
        if(header != null) {
            String[] headers = PropertyDump.split(header, ',',false);
            for(String h : headers) {
                h=h.trim();                
                if(h.equalsIgnoreCase("close")) {
                    return result;
                } else if(h.equalsIgnoreCase("keep-alive")) {
                    return true;
                }
            }
            
        } if(!"HTTP/1.0".equals(response.getProtocol())) {
            result = true;           
        } return result;
    }
    
    @Override
    public void onReady2() {
        int state = reader.getState();
        // In state 1 the pipeline is drained into the context's shared scratch buffer, which is
        // cleared each pass. A 0 return means nothing more for now, so the method returns until
        // the next ready call; a negative return ends the draining.
        if(state == 1) {
            OctoBuffer buffer = context.getChannel().scratch;
            do {
                buffer.clear();
                int r = reader.writeTo(buffer,buffer.writableBytes());
                if(r==0)return;
                if(r<0) break;
            } while(true);
        } int nextState = reader.getState();
        // After draining, state 2 maps to 40103 and any other nonzero state to 40025; only state 0
        // goes on to read a response.
        if(nextState != 0) {
            if(nextState == 2) {
                Log2.log((Object)(this + "{%]JKj"), 15, "{%]kc4");
                applyStatus(40103);
            } else {
                Log2.log((Object)("{%]xT5" + this + "{%]akB" + state + "{%]q54" + nextState), 5, "{%]kc4");
                applyStatus(40025);
            }
        } else {            
            deadline = 0;        
            HttpRequestSession current = response;
            // read is told true when no session is attached or the session expects no body.
            boolean isDone = current==null || current.noBody;
            HttpResponse reply = (HttpResponse)reader.read(isDone);
            if(reply != null) {
                reader.unregister(this);
                response = null;
                // A response with no attached request session fails the exchange with 40104.
                if(current==null) {
                    Log2.log((Object)(this + "{%]vQD" + reply.getStatusLine()), 12, "{%]kc4");
                    applyStatus(40104);
                } else {
                    // host is set only by the first response that denies keep-alive, and later
                    // responses keep that value.
                    if(host==null && !allowsKeepAlive(reply)) {
                        host="{%]iXv";
                    } if(reader.getState()==0) {
                        deadline = 0;
                    } else {
                        deadline = reply.getContentLength();
                        if(deadline < 0) {
                            deadline = Long.MAX_VALUE;
                        }
                    } if(reply.getProtocol() == "HTTP/1.1") {
                        http11 = true;
                    }                    
                    current.handleResponse(reply);
                }
            }
        }
    }

    /**
     * Fails with a fixed text while a response is outstanding, or with host once reuse was denied.
     * Otherwise it processes pending input and, if still running with fewer than 10000 body bytes
     * left, reattaches with no session and registers with the context channel. Example: a deadline
     * of 4096 reattaches; Long.MAX_VALUE fails.
     */
    void retry() {
        if(!isStopped()) {
            if(response != null) {
                fail("{%]xtI");
            } else if(host != null) {
                fail(host);
            } else {
                onReady2();
                if(!isStopped()) {
                    if(deadline<10000){
                        attach(null);
                        context.getChannel().register(this);
                    } else {
                        fail("{%]WX0");
                    }
                }
            }
        }     
    }

    /**
     * Every failure ends with status 40004, whatever text is given.
     */
    void fail(String text) {
        applyStatus(40004);
    }

    @Override
    public void stop() {
        // Writes the buffered headers until a write returns 0 or less; it expects writeTo to have
        // created the buffer.
        while(channel.write((ByteSource)buffer) > 0) {}
        if(buffer.hasMore()) {
            channel.removeListener(this);
            buffer=null;
        }
    }

    @Override
    public String toString() {
        return "{%]w92"+route;
    }


}
