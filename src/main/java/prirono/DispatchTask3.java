package prirono;

/**
 * Task that hands an event to a TransferSession.
 * 
 * @see TransferSession
 * @see TransportHandler
 */
public class DispatchTask3 implements Runnable {
  final TransferSession dispatcher;
  private final TransportHandler event;

  DispatchTask3(TransferSession dispatcher, TransportHandler event) {
    this.dispatcher = dispatcher;
    this.event = event;
  }

  @Override
  public void run() {
    // Forwards the event captured at construction; the task holds no other state.
    dispatcher.awaitResult(event);
  }
}
