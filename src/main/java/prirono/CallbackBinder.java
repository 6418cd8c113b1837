/*
 * Subscription bound to a reconnect task: every filter change makes ReconnectTask ensure that task
 * has a session.
 */
package prirono;

public class CallbackBinder extends AbstractSubscription {
   final ReconnectTask task;

   CallbackBinder(ReconnectTask task, Connection2 parent) {
      super(parent);
      this.task = task;
   }

   @Override
   protected void onFilterChanged(LongPair newFilter) {
      ReconnectTask.ensureSessionFor(this.task);
   }
}
