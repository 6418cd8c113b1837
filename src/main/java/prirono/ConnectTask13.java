/*
 * Opens a session through the transport, then sends an HTTP request over it before handing the
 * outcome to a RequestBuilder. onReady queues this Runnable on the transport, offers the transport
 * to this task and queues the callback on this task. run picks up the transport's session and
 * starts an HttpFetcher with a ConnectTask10 completion. onStop reports success or failure to the
 * callback, depending on the final status.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class ConnectTask13 extends AbstractTimedTask implements Runnable
{ final HttpRoute target;
    Session3 conn;
    final TransferSession transport;
    HttpFetcher request;
    final ConnectOptions handler;
    final OctoBuffer buffer;
    final HttpRequestHeader headers;
    final RequestBuilder callback;
    @Override
    protected void onReady()
    { transport.enqueue(this);
        offer(transport);
        enqueue(callback);
    }
    /**
     * Only status 40001 passes the session, the fetcher result and whether target.node is a
     * TcpAddress2 to the callback; any other status shuts down a session that was obtained and
     * fails the callback with that status.
     */
    @Override
    protected void onStop()
    { if (status==40001)
        { callback.configure(conn,target.node instanceof TcpAddress2, true, request.getResult(), target);
        }
        else
        { if (conn!=null) conn.shutdown();
            callback.fail(status);
        }
    }
    ConnectTask13(HttpRoute target,ConnectionContext context,TransferSession transport,ConnectOptions handler,OctoBuffer buffer,HttpRequestHeader headers,RequestBuilder callback)
    { super(context.connection);
        this.target=target;
        this.transport=transport;
        this.handler=handler;
        this.buffer=buffer;
        this.headers=headers;
        this.callback=callback;
    }
    @Override
    public void run()
    { conn=transport.getResultNow();
        // With no session, this task copies the transport's status instead of sending a request.
        if (conn==null) applyStatus(transport.getStatus());
        else
        { HttpRequestHeader h2=new HttpRequestHeader();
            // The request path is an absolute http URL. With usesHost, both the path and the Host
            // header use target.host; otherwise the path uses the root of target.node, and Host
            // prefers target.host when it is set.
            if (target.usesHost())
            { h2.setPath("http://"+target.host+"/");
                h2.setHost(target.host);
            }
            else
            { String host=target.node.root().toString();
                h2.setPath("http://"+host+"/");
                h2.setHost(target.host!=null?target.host:host);
            }
            request=new HttpFetcher(conn,h2,handler);
            startWithCallback(request,new ConnectTask10(this));
        }
    }
}
