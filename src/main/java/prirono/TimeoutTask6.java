package prirono;

/**
 * Periodic task that counts down the remaining time of a PortProbe and
 * completes it when the time has run out.
 */
public class TimeoutTask6 implements Runnable {
  final PortProbe owner;

  TimeoutTask6(PortProbe owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Each run takes 1000 off. Example: 2500 becomes 1500, then 500, then -500, which completes
    // the probe.
    int remaining = PortProbe.pendingOf(owner) - 1000;
    PortProbe.setPending(owner, remaining);
    if (remaining <= 0)
      PortProbe.isReadyOf(owner, 40001);
  }
}
