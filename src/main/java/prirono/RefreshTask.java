package prirono;

public class RefreshTask
  implements Runnable
{
  final PeriodicJob target;
  
  @Override
  public void run()
  {
    // Wraps refresh() as a Runnable so it can be scheduled.
    this.target.refresh();
  }
  
  RefreshTask(PeriodicJob target)
  {
    this.target = target;
  }
}
