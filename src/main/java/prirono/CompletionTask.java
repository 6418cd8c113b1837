package prirono;

import prirono.util.OctoBuffer;

class CompletionTask
      implements
      Runnable
{
   final LinkConnection owner;

   private final
   DataListener listener;

   private final
   OctoBuffer payload;

   CompletionTask(LinkConnection owner,DataListener listener,OctoBuffer payload)
   {
      this.owner = owner;
      this.listener = listener;
      this.payload = payload;
   }

   public
   void run()
   {
      // Detaching comes first, so the listener gets the payload after owner has left the session.
      LinkConnection.detach(LinkConnection.getSession(owner), owner);
      listener.onData(payload, LinkConnection.getSession(owner));
   }
}
