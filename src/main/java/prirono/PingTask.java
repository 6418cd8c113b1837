package prirono;

import prirono.util.DurationFormatter;

/**
 * Each run matches the owner's selector and channel to its status, then re-arms the owner's timer
 * for the selector's next deadline.
 */
public class PingTask implements Runnable
{
 public void run()
 {
  // When stopped, the channel is closed and cleared, so a later run that is neither stopped nor
  // paused creates a new one.
  if (PathManager.getStatus(owner).isStopped())
  {
   PathManager.getSelector(owner).reset();
   if (PathManager.getChannel(owner) != null)
   {
    PathManager.getChannel(owner).close();
    PathManager.setChannel(owner,(SslChannel)null);
   }
  }
  else
  if (PathManager.getStatus(owner).isPaused())
  {
   if (PathManager.getSelector(owner).getState() != 0)
    PathManager.getSelector(owner).suspend();
  }
  else
  {
   PathManager.getSelector(owner).setActive(true);
   if (PathManager.getChannel(owner) == null)
   {
    PathManager.setChannel(owner,PathManager.getFactory(owner).createChannel(PathManager.getTarget(owner),PathManager.getName(owner)));
    PathManager.attachChannel(owner,PathManager.getChannel(owner));
   }
  }
  long deadline = PathManager.getSelector(owner).nextDeadline();
  // Long.MAX_VALUE means there is no deadline. The timer is reset only when checkTimer reports
  // true.
  if (deadline == Long.MAX_VALUE)
  {
   if (PathManager.checkTimer(owner,PathManager.getTimer(owner)))
   {
    Log2.log((Object)(PathManager.getName(owner)+"{%]iMX"),15);
    PathManager.resetTimer(owner,PathManager.getTimer(owner));
   }
  }
  else
  {
   long now = PathManager.getClock(owner).currentTime();
   // Logs the wait only in state 2 with a future deadline, so deadline-now is always positive.
   if (PathManager.getSelector(owner).getState() == 2 &&
       deadline > now)
    Log2.log((Object)(PathManager.getName(owner)+"{%]7HO"+DurationFormatter.formatDurationDefault(deadline-now)+"{%]Jlu"),15);
   PathManager.scheduleTimer(owner,deadline,0,PathManager.getTimer(owner));
  }
 }

 PingTask(PathManager owner)
 {
  this.owner = owner;
 }

 final PathManager owner;
}
