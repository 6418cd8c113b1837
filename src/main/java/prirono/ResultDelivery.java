package prirono;

/**
 * Hands the task's response to the receiver's owner for examination.
 */
public class ResultDelivery implements Runnable {
   final HeaderReceiver owner;
   private final SessionTask3 task;

   @Override
   public void run() {
      TestHttp.examineReplyOf(this.owner.owner, this.task.getResult());
   }

   ResultDelivery(HeaderReceiver owner, SessionTask3 task) {
      this.owner = owner;
      this.task = task;
   }
}
