/*
 * Runnable that quietly closes the ThreadCpuMonitor's stat file, then sets the monitor's reference
 * to that file to null.
 */
package prirono;

import prirono.util.FileUtils;

public class CloseStatFileTask
  implements Runnable
{
  final ThreadCpuMonitor owner;

  @Override
  public void run()
  {
    FileUtils.closeQuietly(ThreadCpuMonitor.getStatFile(this.owner));
    ThreadCpuMonitor.setStatFile(this.owner, null);
  }

  CloseStatFileTask(ThreadCpuMonitor owner)
  {
    this.owner = owner;
  }
}
