/*
 * Reports a flow controller's outcome to a handshake. A disconnected source passes on its own
 * status, a connected one whose buffer space fails validateFrom gives 40104, and any other gives
 * 40001.
 */
package prirono;

class OutcomeTask
      implements
      Runnable
{
   final ProtocolHandshake owner;

   private final
   FlowController source;

   OutcomeTask(ProtocolHandshake owner,FlowController source)
   {
      this.owner = owner;
      this.source = source;
   }

   public
   void run()
   {
      if (!source.isConnected())
      {
         ProtocolHandshake.checkAgainst(owner, source.getStatus());
      }
      else if (!ProtocolHandshake.validateFrom(owner, source.getBufferSpace()))
      {
         ProtocolHandshake.checkAgainst(owner, 40104);
      }
      else
      {
         ProtocolHandshake.checkAgainst(owner, 40001);
      }
   }
}
