/*
 * Continuation for the owner's connect task. A ready owner cancels that task. A non-ok connect
 * status fails the owner with that code. On success it stores the target connection, builds its
 * headers, wraps the connection's buffer in a new session, queues the owner's listener on it,
 * records it as the owner's channel and starts it.
 */
package prirono;

import prirono.util.OctoBuffer;

class ConnectStepTask
      implements
      Runnable
{
   final ChannelTask owner;

   public
   void run()
   {
      if (owner.isReady())
      {
         ChannelTask.getConnectTask(owner).cancel();
      }
      else
      {
         int code = ChannelTask.getConnectTask(owner).getStatus();
         if (!StatusCodes.isOkCode(code))
         {
            ChannelTask.fail(owner, code);
         }
         else
         {
            ChannelTask.setConnection(owner, ChannelTask.getConnectTask(owner).getTarget());
            ChannelTask.getConnectTask(owner).buildHeaders(ChannelTask.getConnection(owner), null);
            ChannelTask.setSession(
                  owner,
                  new StreamSession2(ChannelTask.getContext(owner),
                        new OctoBuffer(ChannelTask.getConnection(owner)
                                     .toBuffer()))
            );
            ChannelTask.getSession(owner).enqueue(ChannelTask.getListener(owner));
            ChannelTask.setChannel(owner, (SslChannel)ChannelTask.getSession(owner));
            ChannelTask.getSession(owner).start();
         }
      }
   }

   ConnectStepTask(ChannelTask owner)
   {
      this.owner = owner;
   }
}
