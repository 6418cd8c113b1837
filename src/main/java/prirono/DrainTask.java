/*
 * Drains a SendPipeline. It clears the pending flag, then writes and advances for as long as each
 * write of the current item completes. If items remain and the pipeline is still open, it re-arms
 * the channel's read callback, but only when none is set.
 */
package prirono;

public class DrainTask implements Runnable
{
 public void run()
 {
  SendPipeline.setPending(owner,false);

  // The loop stops at the first write that does not finish, at a failed advance, or when no
  // current item is left.
  while (SendPipeline.getCurrent(owner) != null &&
         SendPipeline.writeCurrent(owner) &&
         SendPipeline.advance(owner))
  ;

  if (!SendPipeline.isClosed(owner) &&
      SendPipeline.getCurrent(owner) != null &&
      !SendPipeline.getChannel(owner).isReading())
   SendPipeline.getChannel(owner).setReadyHandler(SendPipeline.getReadCallback(owner));
 }

 DrainTask(SendPipeline owner){this.owner = owner;}

 final SendPipeline owner;
}
