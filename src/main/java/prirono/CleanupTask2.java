package prirono;

/**
 * Task that removes and closes the pending connection for a key.
 */
public class CleanupTask2 implements Runnable {
  final ConnectionHandler2 owner;
  private final ProtocolFactory key;

  CleanupTask2(ConnectionHandler2 owner, ProtocolFactory key) {
    this.owner = owner;
    this.key = key;
  }

  @Override
  public void run() {
    // Remove returns null when the key is already gone, so a repeated run closes nothing. The idle
    // check still runs.
    LinkConnection con = (LinkConnection) owner.pending.remove(key);
    if (con != null)
      con.close();
    ConnectionHandler2.checkIdleOf(owner);
  }
}
