/*
 * Keeps a status under a shared monitor lock, plus two one-shot task sets. readyTasks run once the
 * state is ready and pendingCount has dropped to zero. doneTasks run when applyStatus records a
 * failure code. Holders bracket their work with acquire and release, and pendingCount also covers
 * the time applyStatus spends running the failure tasks, so the ready tasks wait until both are
 * over. Each set is swapped to null under the lock and run outside it, so it is drained at most
 * once, and a task offered after that runs at once on the caller's thread.
 */
package prirono;

import prirono.collection.util.Cursor;
import prirono.collection.util.IndexedSet;
import prirono.collection.util.ObjectSet;
import prirono.util.Tasks;

public
class AsyncStateBase
      extends
      StatusBase2
      implements
      ChannelFilter,
      Marker3
{
   /**
    * Tasks run once this state is ready and no holder is left;
    * null after they were run.
    */
   private
   IndexedSet readyTasks = new IndexedSet(7);

   /**
    * Tasks run when a failure status is applied; null after they
    * were run.
    */
   private
   IndexedSet doneTasks = new IndexedSet(7);

   /**
    * Number of outstanding acquisitions.
    */
   private
   int pendingCount = 0;

   /**
    * The current holders.
    */
   private final
   ObjectSet holders = new ObjectSet();

   /**
    * Guards status, pendingCount, holders and both task sets; it is either supplied by the caller
    * or created for this object by the no-argument constructor.
    */
   protected final
   MonitorLock lock;


   /**
    * Stores only codes that StatusCodes.isStoppingCode accepts, and only while the state is not
    * yet ready, so a ready state keeps its status. Other codes are logged and change nothing. The
    * status seen before the call is returned in every case.
    */
   protected final
   int swapState(int code)
   {
      int result;
      if (!StatusCodes.isStoppingCode(code))
      {
         Log2.log((Object) ("{%]ncW" + StatusCodes.describeCode(code)),5,"{%]Tf9");
         result = status;
      }
      else
      {
         synchronized (lock)
         {
            result = status;
            if (!isReady())
            {
               status = code;
            }
         }
      }
      return result;
   }

   /**
    * Registers a holder of this task; every successful acquire must be
    * followed by a release.
    *
    * @param holder The holder to register.
    * @return False if this state is already ready.
    */
   protected final
   boolean acquire(Object holder)
   {
      boolean result = false;

      synchronized (lock)
      {
         if (!isReady())
         {
            ++pendingCount;
            // pendingCount has already risen even when holder was registered before; a duplicate
            // only fires a quiet assertion and result stays true, so the caller still owes a
            // release.
            if (!holders.add(holder))
            {
               Assert.checkQuietWithMessage(false,"{%]CXf" + holder);
            }
            result = true;
         }
      }
      return result;
   }

   /**
    * While doneTasks has not been drained, queues task there and returns true. After drainDone has
    * nulled the set, runs task immediately outside the lock and returns false. A null task throws
    * before the lock is taken.
    */
   protected final
   boolean runOrDefer(PendingTask task)
   {
      if (task == null)
      {
         throw new NullPointerException();
      }
      MonitorLock c = lock;
      synchronized (c)
      {
         if (doneTasks != null)
         {
            doneTasks.add(task);
            return true;
         }
      } // sync
      task.run();
      return false;
   }

   /**
    * Hook called by applyStatus with the lock held, before the new code is stored; if an override
    * makes the state ready, applyStatus leaves status as the override left it.
    */
   protected
   void onStateChanged(int code)
   {
   }

   /**
    * Unregisters a holder, lowers a positive pendingCount and then tries drainReady outside the
    * lock, so the last release of a ready state runs the ready tasks. An unknown holder only fires
    * a quiet assertion. A count already at zero is logged, and the method returns without
    * draining.
    */
   protected final
   void release(Object x)
   {
      synchronized (lock)
      {
         if (!holders.remove(x))
         {
            Assert.checkQuietWithMessage(false,"{%]FGs" + x);
         }
         if (pendingCount <= 0)
         {
            Log2.log((Object) "{%]A3S",5,"{%]Tf9");
            return;
         }
         else
         {
            --pendingCount;
         }
      }
      drainReady();
   }

   /**
    * Returns false if the state was already ready, otherwise true, including when onStateChanged
    * made it ready after doneTasks had been drained. A code that is not a failure code is logged
    * and replaced by 40025 before anything else happens.
    */
   @Override
   protected final
   boolean applyStatus(int code)
   {
      boolean result = true;

      {
         if (!StatusCodes.isFailureCode(code))
         {
            Log2.log((Object) ("{%]6Mo" + StatusCodes.describeCode(code)),5,"{%]Tf9");
            code = 40025;
         }
         MonitorLock c = lock;
         synchronized (c)
         {
            if (isReady())
            {
               return false;
            }
            else
            {
               onStateChanged(code);
               if (isReady())
               {
                  if (doneTasks == null)
                  {
                     return result;
                  }
               }
               else
               {
                  status = code;
               }
               // Raising the count before drainDone and lowering it only afterwards keeps a
               // concurrent release from running the ready tasks while the failure tasks are still
               // running.
               ++pendingCount;
            }
         } //sync
      }

      drainDone();
      MonitorLock c = lock;
      synchronized (c)
      {
         --pendingCount;
      } // sync
      onFinish();
      drainReady();

      return result;
   }

   /**
    * Runs the ready tasks once this state is ready and no holder is left.
    */
   private
   void drainReady()
   {
      IndexedSet tr;
      {
         MonitorLock c = lock;
         synchronized (c)
         {
            if (!isReady())
            {
               return;
            }
            // A positive count means a holder or an applyStatus is still in progress; whichever of
            // them brings the count down calls this method again.
            if (pendingCount > 0)
            {
               return;
            }
            if (readyTasks == null)
            {
               return;
            }
            // Nulling the set under the lock sends any later caller to the early return and makes
            // accepts run new tasks directly, so each queued task runs once, outside the lock.
            tr = readyTasks;
            readyTasks = null;
         } // sync
      }
      for (Cursor i = tr.iterator2(); i.hasNext(); )
      {
         ((Runnable)i.next()).run();
      }
   }

   /**
    * Empty and final; applyStatus calls it after the failure tasks and before the ready tasks.
    */
   protected final
   void onFinish()
   {
   }

   public
   AsyncStateBase()
   {
      // The lock is bound to this object only; the other constructor lets several objects share
      // one lock, so their state changes exclude each other.
      lock = MonitorLock.create(this);
   }

   /**
    * @param lock The lock to use.
    */
   public
   AsyncStateBase(MonitorLock lock)
   {
      this.lock = lock;
   }

   /**
    * Queues task with the ready tasks and returns true. Once drainReady has taken the set, runs
    * task immediately on the caller's thread and returns false.
    */
   @Override
   public final
   boolean accepts(PendingTask task)
   {
      MonitorLock c = lock;
      synchronized (c)
      {
         if (readyTasks != null)
         {
            readyTasks.add(task);
            return true;
         }
      }
      task.run();
      return false;
   }

   /**
    * Returns true while the ready set still exists, whether or not task was in it, and false once
    * those tasks have already been run.
    */
   @Override
   public final
   boolean rejects(PendingTask task)
   {
      boolean result;
      synchronized (lock)
      {
         if (readyTasks == null)
         {
            result = false;
         }
         else
         {
            readyTasks.remove(task);
            result = true;
         }
      } //sync
      return result;
   }

   //
   // Runs the tasks waiting for a failure status, at most once.
   //
   protected final
   void drainDone()
   {
      IndexedSet tr;
      {
         synchronized (lock)
         {
            if (doneTasks == null)
            {
               return;
            }
            // Taking the set and nulling it under the lock lets runOrDefer run later tasks
            // directly, and lets these tasks run without holding the lock.
            tr = doneTasks;
            doneTasks = null;
         }
      }

      for (Cursor i = tr.iterator2(); i.hasNext(); )
      {
         ((PendingTask)i.next()).run();
      }
   }


   /**
    * Stores a code accepted by StatusCodes.isRunningCode, but only while isClosed() holds.
    * Rejected codes are logged and leave status unchanged. The previous status is returned either
    * way.
    */
   protected final
   int setStateIfIdle(int code)
   {
      int oldCode;
      if (!StatusCodes.isRunningCode(code))
      {
         Log2.log((Object) ("{%]0sZ" + StatusCodes.describeCode(code)),5,"{%]Tf9");
         oldCode = status;
      }
      else
      {
         synchronized (lock)
         {
            if (isClosed())
            {
               oldCode = status;
               status = code;
            }
            else
            {
               oldCode = status;
            }
         } //synch
      }
      return oldCode;
   }
   
   /**
    * Wraps the stream connection as a task for runOrDefer. It is deferred until a failure status
    * is applied, or runs now if the failure tasks have already been drained. Returns whether it
    * was deferred.
    */
   protected final
   boolean setStateFrom(StreamConnection s)
   {
      return runOrDefer(Tasks.asTask(s));
   }
}
