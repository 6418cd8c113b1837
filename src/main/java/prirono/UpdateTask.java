/*
 * A pending task that, when run, asks ConnectionHandler2 to schedule a session for the stored
 * target and route watcher; the owner is only kept as a field.
 */
package prirono;

public class UpdateTask implements PendingTask {
   private final ConnectionHandler2 target;
   private final RouteWatcher data;
   final OpenRequestTask owner;

   UpdateTask(OpenRequestTask owner, ConnectionHandler2 target, RouteWatcher data) {
      this.owner = owner;
      this.target = target;
      this.data = data;
   }

   @Override
   public void run() {
      ConnectionHandler2.scheduleSessionOf(this.target, this.data);
   }
}
