package prirono;

/**
 * Task to flush the receiver of the client session.
 *
 */
public class FlushTask11 implements Runnable {
  final ReconnectTask8 target;

  /**
   * Creates a Task triggering flushing.
   * 
   * @param target the task whose session is flushed.
   */
  FlushTask11(ReconnectTask8 target) {
    this.target = target;
  }

  @Override
  public void run() {
    // The session is resolved through the owner links when the task runs, not when it is created.
    ClientSession.flushReceiver(HttpWriter.ownerOf(ReconnectTask8.getOwner(target)));
  }
}
