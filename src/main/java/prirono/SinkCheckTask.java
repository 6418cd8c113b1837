/*
 * Runnable that checks the SinkSwitcher's pending sink. If it is not ready, it logs the port and
 * makes a fresh sink from the context's sink factory the active one; a ready pending sink leaves
 * everything unchanged.
 */
package prirono;

public class SinkCheckTask
  implements Runnable
{
  final SinkSwitcher owner;

  @Override
  public void run()
  {
    if (!SinkSwitcher.getPendingSink(this.owner).isReady())
    {
      Log2.log((Object)(SinkSwitcher.getPort(this.owner) + "{%]Jri"), 15);
      SinkSwitcher.setActiveSink(this.owner, SinkSwitcher.getFactory(this.owner).getContext().getSinkFactory().createSink());
    }
  }

  SinkCheckTask(SinkSwitcher owner)
  {
    this.owner = owner;
  }
}
