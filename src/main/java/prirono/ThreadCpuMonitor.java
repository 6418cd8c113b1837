/*
 * The constructor calls checkThread on the connection before reading gettid, so the stat path
 * names the thread that builds the monitor. It registers a reset task with the session and posts a
 * read task to the connection. Both tasks reach the file, the meters and the timer through the
 * static accessors. The stat file is opened once and kept open, and later reads rewind it.
 */
package prirono;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import prirono.p.unix.cjava.UnixMiscApi;

/** Feeds the cpuuser, cpusystem and cputotal meters from this thread's stat file under /proc. */

public final class ThreadCpuMonitor
{
 public ThreadCpuMonitor(ScopedSession config)
 {
  super();
  // All three meters are created with the same flag value and false.
  userTime = config.entryWithFlag("cpuuser",4294967428L,false);
  systemTime = config.entryWithFlag("cpusystem",4294967428L,false);
  totalTime = config.entryWithFlag("cputotal",4294967428L,false);
  timer = config.getConnection();
  timer.checkThread();

  statPath = new File("/proc/self/task/"+UnixMiscApi.gettid()+"/stat");
  config.register(resetTask);
  config.getConnection().post(readTask);
  Log2.log((Object)("{%]jN1"+statPath),15,"{%]hok");
 }

 static TimeListener getUserTime(ThreadCpuMonitor monitor){return monitor.userTime;}

 /** Opens the stat file, or rewinds it if already open; false if that fails. */

 private final boolean readStat()
 {
  boolean ok = false;

  try
  {
   // The first call opens the file; later calls seek back to 0, so each sample reads the file from
   // the start without reopening it.
   if (statFile == null)
    statFile = new RandomAccessFile(statPath,"r");
   else
    statFile.seek(0);

   ok = true;
  }
  catch (IOException ignored) {}

  return ok;
 }

 static TimeListener getTotalTime(ThreadCpuMonitor monitor){return monitor.totalTime;}
 static RandomAccessFile getStatFile(ThreadCpuMonitor monitor){return monitor.statFile;}
 static TimeListener getSystemTime(ThreadCpuMonitor monitor){return monitor.systemTime;}
 static File getStatPath(ThreadCpuMonitor monitor){return monitor.statPath;}
 static Connection2 getTimer(ThreadCpuMonitor monitor){return monitor.timer;}
 /**
  * Lets the reset task replace or clear the open file.
  */
 static void setStatFile(ThreadCpuMonitor monitor,RandomAccessFile file){monitor.statFile = file;}
 static boolean openStat(ThreadCpuMonitor monitor){return monitor.readStat();}

 private RandomAccessFile statFile;
 private final Runnable readTask = new ReleaseTask2(this);
 private final Runnable resetTask = new CloseStatFileTask(this);
 private final TimeListener userTime;
 private final TimeListener systemTime;
 private final TimeListener totalTime;
 private final Connection2 timer;
 private final File statPath;
}
