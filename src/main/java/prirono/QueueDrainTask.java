/*
 * Clears the owner's started flag, then keeps firing the read and write callbacks while either is
 * set and the last round made progress. If the owner becomes ready in the meantime, it shuts down
 * both directions instead.
 */
package prirono;

class QueueDrainTask
      implements
      Runnable
{
   final DualChannelTransport owner;

   QueueDrainTask(DualChannelTransport owner)
   {
      this.owner = owner;
   }

   public
   void run()
   {
      DualChannelTransport.setStarted(owner, false);
      boolean progress = true;
      while (((owner.readCallback != null) || (owner.writeCallback != null)) && progress)
      {
         if (owner.isReady())
         {
            owner.shutdown(true, true);
         }
         else
         {
            progress = owner.fireCallbacks(DualChannelTransport.getSender(owner).hasData(),
                  DualChannelTransport.getReceiver(owner).isWaiting());
         }
      }
   }
}
