/*
 * Pooled worker thread that runs one task at a time. offer hands it a task and wakes it. The run
 * loop executes the task, returns the thread to the pool and waits for the next one. A wait that
 * ends without a task, or a call to finishTask, makes it finish and leave the pool. The state
 * field moves IDLE to RUNNING2 and back to IDLE, or to TASK_FINISHED, always under the monitor.
 */
package prirono;

import prirono.platform.LogBootstrap;

public final class OctoThread extends Thread {
   private OctoThread2 currentTask;
   private long threadId;
   // Whether to go back to the pool after each task instead of finishing the thread.
   private boolean repeat = true;
   private final MonitorLock monitor = MonitorLock.create(this);
   private final ThreadRegistry pool;
   private int state;
   static final int IDLE = 0;
   // A task has been offered and is to be run.
   static final int RUNNING2 = 1;
   // The thread takes no more tasks.
   static final int TASK_FINISHED = 2;

   /**
    * Returns false once the thread has finished, so the caller must use another thread; offering
    * while a task is running trips an assertion.
    */
   boolean offer(OctoThread2 task, String name) {
      synchronized (monitor) {
         if (state != TASK_FINISHED) {
            if (state != IDLE) {
               Assert.checkWithMessage(false, "{%]Bco");
            }
            setName(name);
            currentTask = task;
            state = RUNNING2;
            monitor.notify();
            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public void run() {
      try {
         // Recorded on the thread itself, since it must be read from inside run.
         threadId = LogBootstrap.getPlatform().currentThreadId();
         try {
            LogBootstrap.getPlatform().setThreadActive(true);
         } catch (Throwable e) {
            System.err.println("In octothread (0): " + Time.formatTrace(e));
         }
         while (true) {
            synchronized (monitor) {
               if (state == IDLE) {
                  try {
                     // Waits at most 30 seconds; a wake-up that still leaves no task, including
                     // the timeout, ends the thread below.
                     monitor.wait(30000L);
                  } catch (InterruptedException e) {
                     System.err.println("Unexpected interrupt in OctoThread: " + e);
                  }
               }
               // Covers both an idle timeout and finishTask having set TASK_FINISHED.
               if (state != RUNNING2) {
                  state = TASK_FINISHED;
                  break;
               }
            }
            try {
               currentTask.execute();
            } catch (Throwable e) {
               Throwable error = e;
               if (error instanceof ExceptionInInitializerError) {
                  // An error from a static initializer is logged and handled as its underlying
                  // cause.
                  error = error.getCause();
               }
               Log2.log(error, "{%]2z8" + OctoThread2.currentName(), 5, "{%]Z4h");
               currentTask.handleError(error);
            }
            // interrupted() also clears the flag, so the next task does not start interrupted.
            if (interrupted()) {
               Log2.log((Object)"{%]lBh", (String)null, 5, "{%]Z4h");
            }
            currentTask.markSleeping();
            // The task is cleared before recycling, so getCurrentTask is null while the thread
            // waits in the pool.
            synchronized (monitor) {
               currentTask = null;
               state = IDLE;
            }
            if (repeat) {
               pool.recycle(this);
            } else {
               finishTask();
            }
         }
      } catch (Throwable e) {
         System.err.println("In octothread (1): " + Time.formatTrace(e));
      } finally {
         try {
            LogBootstrap.getPlatform().setThreadActive(false);
         } catch (Throwable e) {
            System.err.println("In octothread (2): " + Time.formatTrace(e));
         }
         // Runs however the loop ends, so the pool always drops this thread.
         pool.release(this);
      }

   }

   OctoThread(ThreadRegistry pool) {
      this.pool = pool;
      // Thread.setPriority rejects values outside MIN_PRIORITY to MAX_PRIORITY, so the pool's max
      // size must lie in that range.
      this.setPriority(pool.getMaxSize());
      // Daemon, so idle workers do not keep the JVM running.
      this.setDaemon(true);
      state = IDLE;
   }

   void finishTask() {
      synchronized (monitor) {
         // Must not be called while a task is pending; the notify wakes a waiting run loop so it
         // exits.
         Assert.check(state != RUNNING2);
         state = TASK_FINISHED;
         monitor.notify();
      }
   }

   public long getThreadId() {
      return threadId;
   }

   OctoThread2 getCurrentTask() {
      synchronized (monitor) {
         return currentTask;
      }
   }
}
