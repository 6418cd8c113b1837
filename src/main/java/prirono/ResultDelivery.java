package prirono;

/**
 * Delivers the task's settings as the result to the receiver's owner.
 */
public class ResultDelivery implements Runnable {
   final HeaderReceiver owner;
   private final SessionTask3 task;

   @Override
   public void run() {
      TestHttp.deliverResult(HeaderReceiver.getOwner(this.owner), this.task.getSettings());
   }

   ResultDelivery(HeaderReceiver owner, SessionTask3 task) {
      this.owner = owner;
      this.task = task;
   }
}
