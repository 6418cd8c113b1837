package prirono;

/**
 * Task that checks whether a connection has stalled.
 */
public class IdleCheckTask2 implements Runnable {
  final StreamSession3 connection;
  private final long deadline;
  private final TypedListenerBase handler;

  IdleCheckTask2(StreamSession3 connection, long deadline, TypedListenerBase handler) {
    this.connection = connection;
    this.deadline = deadline;
    this.handler = handler;
  }

  @Override
  public void run() {
    RangeInfo state = connection.getState();
    // Fires only for a state that is unfinished and whose lowest id is past the deadline. A
    // finished state is never reported.
    if (!state.finished && (state.lowest > deadline))
      handler.complete(40001);
  }
}
