package prirono;

/**
 * Task that removes a transfer from its work queue and cancels its timeout.
 */
public class ReleaseTask5 implements Runnable {
  final StreamHandle owner;

  /**
   * Creates a task that removes a transfer from its work queue.
   * 
   * @param owner the transfer to remove.
   */
  ReleaseTask5(StreamHandle owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    synchronized (WorkQueue.getLock(StreamHandle.getOwner(owner))) {
      // We should only ever be in one of these
      // if this statement is executed more than once
      // something is amiss...
      Assert
          .checkQuiet(WorkQueue.getReady(StreamHandle.getOwner(owner)).remove(owner)
              ^ WorkQueue.getPending(StreamHandle.getOwner(owner)).remove(owner)
              ^ WorkQueue.getActive(StreamHandle.getOwner(owner)).remove(owner));
    }
    // Remove the timeoutTask
    StreamHandle.getLoop(owner).getConfig().cancel(
        StreamHandle.getTimeoutAction(owner));
    // Draining happens after the timeout is cancelled and outside the lock.
    WorkQueue.drain(StreamHandle.getOwner(owner), null);
  }
}
