package prirono;

public class CallbackTask implements Runnable {
   final LinkConnection owner;
   private final TrackedPeer peer;

   CallbackTask(LinkConnection owner, TrackedPeer peer) {
      this.owner = owner;
      this.peer = peer;
   }

   /**
    * Sends the peer captured at creation through the owner, on the route it was posted to.
    */
   @Override
   public void run() {
      LinkConnection.sendPeer(this.owner, this.peer);
   }
}
