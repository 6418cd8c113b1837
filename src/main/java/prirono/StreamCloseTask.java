package prirono;

/**
 * Task that is called when a stream is closed.
 * Updates the counters of the owning peer set and completes it when nothing is pending.
 */
public class StreamCloseTask implements Runnable {
  final ResponseListener owner;

  /**
   * Creates a stream close task for the specified listener.
   * 
   * @param owner the ResponseListener whose peer set is updated
   */
  StreamCloseTask(ResponseListener owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // Every close lowers the active count by one.
    PeerSet.setActiveCount(ResponseListener.getOwner(owner), PeerSet.activeCountOf(ResponseListener.getOwner(owner)) - 1);
    int pending = PeerSet.getPendingCount(ResponseListener.getOwner(owner)) - 1;
    PeerSet.setPendingCount(ResponseListener.getOwner(owner), pending);
    // Completion is checked first, so a close that empties the set records nothing.
    if (pending == 0)
      PeerSet.completeWith(ResponseListener.getOwner(owner), 40001);
    else if (!PeerSet.getBuffer(ResponseListener.getOwner(owner)).isEmpty()) {
      // With data buffered, the buffered length is recorded and pending drops a second time.
      // Status 40001 is set when either drop reaches exactly zero.
      PeerSet.getTracker(ResponseListener.getOwner(owner)).record(PeerSet.getBuffer(ResponseListener.getOwner(owner)).getCurrentLength());
      pending = PeerSet.getPendingCount(ResponseListener.getOwner(owner)) - 1;
      PeerSet.setPendingCount(ResponseListener.getOwner(owner), pending);
      if (pending == 0)
        PeerSet.completeWith(ResponseListener.getOwner(owner), 40001);
    }
  }
}
