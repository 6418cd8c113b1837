/*
 * Rebuilds a ChannelSession2's ByteSource. Any current session is first removed from the listener
 * and cleared. If a set of SessionEntry objects exists, a new ByteSource is filled from it, the
 * set is dropped and the new source is appended to the listener.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.ObjectSet;

public class SessionRefreshTask
  implements Runnable
{
  final ChannelSession2 owner;

  @Override
  public void run()
  {
    // The old source is removed before any new one is appended within the same run.
    if (ChannelSession2.getSession(this.owner) != null)
    {
      ChannelSession2.getListener(this.owner).remove(ChannelSession2.getSession(this.owner));
      ChannelSession2.setSession(this.owner, (ByteSource)null);
    }
    // With no entry set, the owner is left without a session after the first block cleared it.
    if (ChannelSession2.getFactory(this.owner) != null)
    {
      ByteSource newSession = new ByteSource();
      for (Cursor cursor = ChannelSession2.getFactory(this.owner).iterator(); cursor.hasNext(); ) {
        SessionEntry fact = (SessionEntry)cursor.next();
        ChannelSession2.addEntry(this.owner, newSession, fact);
      }
      // Clearing the set means a later run without new entries only removes this session.
      ChannelSession2.setFactory(this.owner, (ObjectSet)null);
      ChannelSession2.getListener(this.owner).append(newSession);
    }
  }

  SessionRefreshTask(ChannelSession2 owner)
  {
    this.owner = owner;
  }
}
