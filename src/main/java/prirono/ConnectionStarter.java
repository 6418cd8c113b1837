/*
 * Runs a channel task's next step. A stopped owner shuts down its context. Otherwise a non-OK
 * session code is applied as the status, and when no retry is allowed, status 40001 is applied.
 * Only when a retry is allowed does it build a new SessionTask3, queue the state runner on it,
 * record it as the retry runner and start it.
 */
package prirono;

public class ConnectionStarter implements Runnable
    {
    @Override
    public void run()
        {
        if (owner.isStopped()) ChannelTask.getContext(owner).shutdown();
        else 
            {
            int code=ChannelTask.getSession(owner).getCode();
            if (!StatusCodes.isOkCode(code)) ChannelTask.applyStatus(owner,code);
            else if (!ChannelTask.canRetry(owner)) ChannelTask.applyStatus(owner,40001);
            else 
                {
                ChannelTask.setTarget(owner,new SessionTask3(ChannelTask.getCallback(owner),false,ChannelTask.isProxiedOf(owner),true,4*1024*1024, null));
                ChannelTask.getTarget(owner).enqueue(ChannelTask.stateRunnerOf(owner));
                ChannelTask.setRetryRunner(owner,ChannelTask.getTarget(owner));
                ChannelTask.getTarget(owner).start();
                }
            }
        }
    
    ConnectionStarter(ChannelTask owner) {this.owner=owner;}
    final ChannelTask owner;
    }
