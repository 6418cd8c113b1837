/*
 * Runnable that calls refresh on its Refreshable target each time it runs.
 */
package prirono;

public class RefreshTask
  implements Runnable
{
  final Refreshable target;
  
  @Override
  public void run()
  {
    this.target.refresh();
  }
  
  RefreshTask(Refreshable target)
  {
    this.target = target;
  }
}
