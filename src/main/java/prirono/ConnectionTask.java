/*
 * Serves one HTTP request arriving on a SendPipeline for an HttpRouter. schedule queues this task
 * on the pipeline, and onReady2 tries to read a request header at once. If no header has arrived,
 * the pipeline state decides whether to wait for the next ready callback or to close. Once a
 * header is read, the task switches to write callbacks, starts a session and either dispatches an
 * HttpExchange2 to the matching handler's executor or answers with not-found. run only writes log
 * lines.
 */
package prirono;

import prirono.util.OctoBuffer;

public final class ConnectionTask implements Runnable, Callback2
{
    final HttpRouter owner;
    final boolean requeued;
    final SendPipeline handle;
    final Node connection;

    @Override
    public void onReady2()
    {
        HttpRequestHeader req = (HttpRequestHeader) handle.readNow();
        
        if (req == null)
        {
            // State 0 re-registers this task, so onReady2 runs again when the pipeline signals
            // readiness; every other state closes the handle.
            switch (handle.getState())
            {
            case 0:
                handle.setReadyCallback(this);
                break;

            case 2:
                if (HttpRouter.runtimeOf(owner).socketSettings.logEnabled)
                {
                    Log2.log((Object) (connection + "{%]YVa" + HttpRouter.descriptorOf(owner) + "{%]GRx"), 15, "{%]ZSx");
                }
                
                handle.removeCallback(this);
                handle.close();
                break;
                
            default:
                Log2.log((Object) ("{%]9qD" + handle.getState()), 5, "{%]ZSx");
                handle.close();
                break;
            }           
        }
        else
        {
            // After a request has been read, this task stops listening for reads and listens for
            // write readiness instead.
            handle.removeCallback(this);
            handle.setWriteCallback(this);
            Session3 session = handle.start2((OctoBuffer) null);
            
            // findHandlerOf fills both slots, which then serve as the two path parts of the
            // exchange.
            String[] parts = new String[2];
            RequestListener handler = HttpRouter.findHandlerOf(owner, req, parts);
      
            if (handler == null)
            {
                String path = req.getPath();
                // The path is cut to 40 characters for the log line only.
                if (path.length() > 40) path = path.substring(0, 40);
                if (HttpRouter.runtimeOf(owner).socketSettings.logEnabled)
                {
                    Log2.log((Object) (connection + "{%]YVa" + HttpRouter.descriptorOf(owner) + "{%]ZAC" + path + "{%]85v"), 15, "{%]ZSx");
                }
                
                // When no handler matches, a throwaway listener on the session's transport carries
                // the not-found reply.
                RequestListener target = new RequestListener(session.getConfig().getTransport(), null);                             
                HttpExchange2 exchange = new HttpExchange2(owner, req, "", req.getRequestUri(), target);
                
                // The exchange's timeout field is set to the session config's current time.
                exchange.timeout = session.getConfig().currentTime();
                exchange.connection2 = session;
                exchange.sendNotFound();                
                // The temporary listener is shut down once sendNotFound() returns.
                target.shutdown();
            }
            else
            {
                Log2.log((Object) (connection + "{%]YVa" + HttpRouter.descriptorOf(owner) + "{%]KXd" + parts[0] + "{%]ZVM" + parts[1] + ")"), 15, "{%]ZSx");
                HttpExchange2 exchange = new HttpExchange2(owner, req, parts[0], parts[1], handler);
                exchange.timeout = session.getConfig().currentTime();
                session.handle(handler.executor, null, exchange);
            }
        }
    }

    
    @Override
    public void run()
    {
        // Only logs: one message when the task was requeued and the status is 40105, otherwise a
        // state description if logging is enabled.
        if (requeued && handle.getStatusCode() == 40105)
        {
            if (HttpRouter.runtimeOf(owner).socketSettings.logEnabled)
            {
                Log2.log((Object) (connection + "{%]YVa" + HttpRouter.descriptorOf(owner) + "{%]bG0"), 15, "{%]ZSx");
            }
        }
        else if (HttpRouter.runtimeOf(owner).socketSettings.logEnabled)
        {
            if (HttpRouter.runtimeOf(owner).socketSettings.logEnabled)
            {
                Log2.log((Object) (connection + "{%]YVa" + HttpRouter.descriptorOf(owner) + "{%]FdN" + handle.describeState()), 15, "{%]ZSx");
            }
        }
    }


    ConnectionTask(HttpRouter service, boolean requeued, SendPipeline handle)
    {
        this.owner = service;
        this.requeued = requeued;
        this.handle = handle;
        // Keeps the handle's stream for use in log messages.
        connection = handle.getStream();
    }

    void schedule()
    {
        handle.enqueue(this);
        // When the handle reports busy, the task is handled at once instead of waiting for a
        // callback.
        if (handle.isBusy()) onReady2();
    }
}
