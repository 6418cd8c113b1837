package prirono;

/**
 * A request made in a connection context for a node: it runs until it completes with a result
 * (status 40001) or fails with a code. Tasks given to handleResponse run once it has ended.
 */
public abstract class RequestBase extends StateMachine
{
  protected final ConnectionContext context;
  protected final ProtocolFactory target;

  protected RequestBase(ConnectionContext context, ProtocolFactory target)
  {
    this.context = context;
    this.target = target;
  }

  /**
   * The request succeeded with the given result: it ends as connected.
   */
  protected final void complete(StatusReport result)
  {
    if (context.system.socketSettings.logEnabled) {
      Log2.log((Object) (this + " for " + target + " completed with " + result), 15, "{%]ZSx");
    }
    applyStatus(40001);
  }

  /**
   * Ends the request with the failure code.
   */
  public final void fail(int code)
  {
    applyStatus(code);
  }

  /**
   * The task runs once this request has ended, at once if it has ended already.
   */
  public final void handleResponse(Runnable task)
  {
    enqueue(task);
  }
}
