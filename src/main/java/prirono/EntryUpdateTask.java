/*
 * Applies one key's update to a MultiPartLoader's table, doing nothing once the loader has
 * finished. A null value reports a status only when the key has no entry and is ignorable. A
 * non-null value is stored, then triggers a full load for a new key, or a node notification for a
 * replaced one.
 */
package prirono;

public class EntryUpdateTask
  implements Runnable
{
  final MultiPartLoader owner;
  private final String key;
  private final TimedNode value;
  private final int flags;

  EntryUpdateTask(MultiPartLoader owner, String key, TimedNode value, int flags)
  {
    this.owner = owner;
    this.key = key;
    this.value = value;
    this.flags = flags;
  }
  
  @Override
  public void run()
  {
    if (this.owner.isFinished())
      return;
    // The old entry is read before storeEntry overwrites it, so the later checks can tell a new
    // key from a replacement.
    TimedNode oldEntry = (TimedNode)MultiPartLoader.getTable(this.owner).lookup(this.key);
    
    if (this.value == null) {
      if ((oldEntry == null) && 
        (this.owner.isIgnorable(this.key, this.flags)))
      {
        // Flag 40001 is reported as 40029; any other flag value is passed on as the status code.
        int fallbackCode = this.flags == 40001 ? 40029 : this.flags;
        MultiPartLoader.checkStatus(this.owner, fallbackCode);
      }
    } else {
      MultiPartLoader.storeEntry(this.owner, this.key, this.value, false);
      // A first-time key triggers runLoadAll. A replacement calls onNodeLoaded only while the
      // status is 30001 and the node object differs by identity.
      if (oldEntry == null) {
        MultiPartLoader.runLoadAll(this.owner);
      } else if (MultiPartLoader.getStatus(this.owner) == 30001) {
        if (oldEntry.node != this.value.node)
          this.owner.onNodeLoaded(this.key, this.value.node);
      }
    }
  }
}
