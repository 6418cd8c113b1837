/*
 * Unless the owner's loop is stopped, records the current time as the owner's deadline, runs the
 * pending callback, clears it, and schedules the owner's timeout action with a delay of 180000.
 */
package prirono;

class IdleCheckTask
      implements
      Runnable
{
   final StreamHandle owner;

   public
   void run()
   {
      if (!StreamHandle.getLoop(owner).isStopped())
      {
         StreamHandle.setDeadline(owner, StreamHandle.getLoop(owner).getConfig().currentTime());
         StreamHandle.getCallback(owner).run();
         StreamHandle.setCallback(owner, null);
         StreamHandle.getLoop(owner).getConfig().schedule(180000L, StreamHandle.getTimeoutAction(owner));
      }
   }

   IdleCheckTask(StreamHandle owner)
   {
      this.owner = owner;
   }
}
