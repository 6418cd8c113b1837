/*
 * Defers a call to TaskGroup.dispatch, passing the group, index and channel captured at
 * construction each time run() is called.
 */
package prirono;

public class TaskRunnable implements Runnable {
   final TaskGroup owner;
   private final int index;
   private final Node channel;

   @Override
   public void run() {
      TaskGroup.dispatch(this.owner, this.index, this.channel);
   }

   TaskRunnable(TaskGroup group, int index, Node channel) {
      this.owner = group;
      this.index = index;
      this.channel = channel;
   }
}
