/*
 * When run, copies the source setup's request into the owner if the source is connected, and
 * otherwise closes the owner.
 */
package prirono;

class ResultDispatchTask
      implements
      Runnable
{
   final TunnelSetup owner;

   private final
   TunnelSetup source;

   public
   void run()
   {
      if (source.isConnected())
      {
         TunnelSetup.applyRequest(owner, TunnelSetup.getRequest(source));
      }
      else
      {
         TunnelSetup.closeWith(owner);
      }
   }

   ResultDispatchTask(TunnelSetup owner,TunnelSetup source)
   {
      this.owner = owner;
      this.source = source;
   }
}
