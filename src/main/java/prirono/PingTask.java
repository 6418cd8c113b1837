/*
 * Periodic driver of a PathManager. It first matches the executor to the factory's state: when
 * stopped, it resets and shuts the pending sink; when paused, it suspends if the state is nonzero;
 * otherwise it activates and opens a sink if there is none. It then uses the executor's next
 * deadline to either run or reschedule the onStop task.
 */
package prirono;

import prirono.util.DurationFormatter;

public class PingTask implements Runnable
{
 public void run()
 {
  if (PathManager.factoryOf(owner).isStopped())
  {
   PathManager.executorOf(owner).reset();
   if (PathManager.pendingSinkOf(owner) != null)
   {
    PathManager.pendingSinkOf(owner).shutdown();
    // The sink is cleared after shutdown so that a later active pass opens a new one.
    PathManager.setPendingSink(owner,(SslChannel)null);
   }
  }
  else
  if (PathManager.factoryOf(owner).isPaused())
  {
   if (PathManager.executorOf(owner).getState() != 0)
    PathManager.executorOf(owner).suspend();
  }
  else
  {
   PathManager.executorOf(owner).setActive(true);
   if (PathManager.pendingSinkOf(owner) == null)
   {
    // The new channel is stored first and then attached, so the attach call sees the same channel
    // that the next pass checks.
    PathManager.setPendingSink(owner,PathManager.settingsOf(owner).openChannel(PathManager.portOf(owner),PathManager.hostOf(owner)));
    PathManager.attachSinkOf(owner,PathManager.pendingSinkOf(owner));
   }
  }
  long deadline = PathManager.executorOf(owner).nextDeadline();
  // No deadline: the onStop task runs on the executor now, but only if it is still held as a task.
  if (deadline == Long.MAX_VALUE)
  {
   if (PathManager.containsTaskOf(owner,PathManager.onStopOf(owner)))
   {
    Log2.log((Object)(PathManager.hostOf(owner)+"{%]iMX"),15);
    PathManager.runOnExecutorOf(owner,PathManager.onStopOf(owner));
   }
  }
  else
  {
   long now = PathManager.schedulerOf(owner).currentTime();
   // The remaining wait is logged only in state 2 with a deadline still ahead; the reschedule
   // happens either way.
   if (PathManager.executorOf(owner).getState() == 2 &&
       deadline > now)
    Log2.log((Object)(PathManager.hostOf(owner)+"{%]7HO"+DurationFormatter.formatDurationDefault(deadline-now)+"{%]Jlu"),15);
   PathManager.scheduleDelayedOf(owner,deadline,0,PathManager.onStopOf(owner));
  }
 }

 PingTask(PathManager owner)
 {
  this.owner = owner;
 }

 final PathManager owner;
}
