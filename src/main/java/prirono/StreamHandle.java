/*
 * Ties a work queue to a TransferSession. Construction marks activity on the session's config and
 * registers a ReleaseTask5 as a listener. start() and stop() post a ReconnectTask9 or an
 * IdleCheckTask onto that config rather than acting directly. The static accessors let those tasks
 * reach the callback, deadline, loop and timeout action.
 */
package prirono;

public final class StreamHandle {
   private long deadline;
   final WorkQueue owner;
   private final Runnable readyAction;
   private final Runnable timeoutAction;
   private TransferSession loop;
   private Runnable callback;

   StreamHandle(WorkQueue queue, TransferSession loop, Runnable callback) {
      this.owner = queue;
      this.readyAction = new ReleaseTask5(this);
      // The timeout action is created once here and handed out through getTimeoutAction.
      this.timeoutAction = new HandleTimeoutTask(this);
      loop.getConfig().markActivity();
      this.loop = loop;
      this.callback = callback;
      loop.addListener(this.readyAction);
   }

   static void setCallback(StreamHandle handle, Runnable callback) {
      handle.callback = callback;
   }

   static Runnable getCallback(StreamHandle handle) {
      return handle.callback;
   }

   public void stop() {
      this.loop.getConfig().post(new IdleCheckTask(this));
   }

   static void setDeadline(StreamHandle handle, long deadline) {
      handle.deadline = deadline;
   }

   static long getDeadline(StreamHandle handle) {
      return handle.deadline;
   }

   public void start() {
      this.loop.getConfig().post(new ReconnectTask9(this));
   }

   static WorkQueue getOwner(StreamHandle handle) {
      return handle.owner;
   }

   static Runnable getTimeoutAction(StreamHandle handle) {
      return handle.timeoutAction;
   }

   static TransferSession getLoop(StreamHandle handle) {
      return handle.loop;
   }
}
