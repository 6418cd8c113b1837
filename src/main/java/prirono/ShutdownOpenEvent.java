/*
 * Management event carrying one ObjectSink handle; its only behaviour is a text form naming the
 * event and the handle.
 */
package prirono;

public class ShutdownOpenEvent extends ManagementEvent
{
  private final ObjectSink handle;

  @Override
  public String toString()
  {
    return "MTEvtShutdownOpen(" + this.handle + ")";
  }

  ShutdownOpenEvent(ObjectSink handle)
  {
    this.handle = handle;
  }
}
