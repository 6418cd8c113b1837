package prirono;

public class EntryUpdateTask
  implements Runnable
{
  final EntryRegistry owner;
  private final String key;
  private final RegistryEntry value;
  private final int flags;

  EntryUpdateTask(EntryRegistry owner, String key, RegistryEntry value, int flags)
  {
    this.owner = owner;
    this.key = key;
    this.value = value;
    this.flags = flags;
  }
  
  @Override
  public void run()
  {
    // Nothing is done once the registry is closed.
    if (this.owner.isClosed())
      return;
    // Read before putEntry so adding can be told apart from replacing.
    RegistryEntry oldEntry = (RegistryEntry)EntryRegistry.getTable(this.owner).lookup(this.key);
    
    // Without a value, the registry fails only if the key is absent and ignorable; flags is the
    // code, with 40001 mapped to 40029.
    if (this.value == null) {
      if ((oldEntry == null) && 
        (this.owner.isIgnorable(this.key, this.flags)))
      {
        int fallbackCode = this.flags == 40001 ? 40029 : this.flags;
        EntryRegistry.failWith(this.owner, fallbackCode);
      }
    } else {
      EntryRegistry.putEntry(this.owner, this.key, this.value, false);
      if (oldEntry == null) {
        EntryRegistry.entryAdded(this.owner);
      } else if (EntryRegistry.getStateCode(this.owner) == 30001) {
        if (oldEntry.id != this.value.id)
          this.owner.updateIgnored(this.key, this.value.id);
      }
    }
  }
}
