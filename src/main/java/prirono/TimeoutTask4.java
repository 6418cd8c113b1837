/*
 * Handles a timeout: if the tracker still runs and takeAllFrom returns requests, it calls isAlive
 * with code 40120.
 */
package prirono;

public class TimeoutTask4 implements Runnable
{
 public void run()
 {
  if (owner.isRunning() && RequestTracker.takeAllFrom(owner,true) != null)
   RequestTracker.isAlive(owner,40120);
 }

 TimeoutTask4(RequestTracker owner)
 {
  this.owner = owner;
 }

 final RequestTracker owner;
}
