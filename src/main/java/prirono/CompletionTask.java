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
      // The child link on this route takes over from owner first, so the listener gets the payload
      // from the link that now holds the session.
      LinkConnection.startChildOf(LinkConnection.parentLinkOf(owner), owner);
      listener.onData(payload, LinkConnection.parentLinkOf(owner));
   }
}
