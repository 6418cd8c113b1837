/*
 * Replaces a request task's current transfer with a freshly opened request and reports the outcome
 * back to the task. The constructor requires an empty job slot and a present handle. It cancels
 * the handle, opens a new request through the task's clock, and either posts itself on failure or
 * enqueues itself on the request. run acts only if the task's job still refers to this object and
 * the task is running. It then clears the job and restarts the task with a ChannelRetry on code
 * 40001, or finishes it.
 */
package prirono;

/**
 * Starts an asynchronous connection attempt.
 */
public final class ConnectAttempt2
  implements Runnable
{
    final RequestTask owner;
    final LongPair connection;
    final TaskQueue2 request;

    @Override
    public void run()
    {
        // A replaced job or a stopped task makes this a stale callback, so it does nothing.
        if (RequestTask.getJob(this.owner) == this && this.owner.isRunning()) {
            RequestTask.setJob(this.owner, null);
            if (this.request.getCode() == 40001) {
                Log2.log((Object) (RequestTask.getKey(this.owner)+"{%]+Vj"), 15, RequestTask.getLabel(this.owner));
                RequestTask.setHandle(this.owner, new ChannelRetry(this.owner));
                this.owner.onStart2();
            }
            else {
                Log2.log((Object) (RequestTask.getKey(this.owner)+"{%]h/l"), 15, RequestTask.getLabel(this.owner));
                this.owner.onFinish();
            }
        }
    }

    ConnectAttempt2(RequestTask owner) 
    {
        this.owner= owner;
        Assert.check(RequestTask.getJob(owner) == null);
        Assert.check(RequestTask.getHandle(owner) != null);
        // The handle's request is read before cancel so the same connection can be passed to open.
        this.connection= RequestTask.getHandle(owner).request;
        RequestTask.getHandle(owner).cancel();
        this.request= RequestTask.getClock(owner).open(RequestTask.getContext(owner), RequestTask.getConfig(owner), connection);
        if (StatusCodes.isFailure(this.request)) {
            // On a failed open, posting this still makes run execute later, so failure and success
            // share one completion path.
            RequestTask.getContext(owner).post(this);
        }
        else {
            Log2.log((Object) (RequestTask.getKey(owner)+"{%]0ju"), 15, RequestTask.getLabel(owner));
            RequestTask.acceptFrom(owner, this.request);
            this.request.enqueue(this);
        }
    }
}
