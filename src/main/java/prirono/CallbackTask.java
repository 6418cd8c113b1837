package prirono;

public class CallbackTask implements Runnable {
   final LinkConnection owner;
   private final TrackedPeer peer;

   CallbackTask(LinkConnection owner, TrackedPeer peer) {
      this.owner = owner;
      this.peer = peer;
   }

   /**
    * Runs the owner's peer handling for the peer captured at creation.
    */
   @Override
   public void run() {
      LinkConnection.handlePeer(this.owner, this.peer);
   }
}
