/*
 * Splits a work loop's time with a three-state cycle. tickAt moves state 2 to 0 when a wait begins
 * and reports the work time since the last stop. reset moves 0 to 1 at the first wakeup signal.
 * tick moves 0 or 1 back to 2 when the wait ends, splitting the time after the reset or past the
 * deadline into notify-only, wait-only and overlapping parts, each reported to its own
 * TimeListener. tickAt and tick assert on any other starting state, while reset simply ignores
 * one.
 */
package prirono;

public final
      class WorkIntervalTracker
      implements
      Placeholder,
      Tickable
{
   private
   long lastMark = -1L;

   private
   long lastStopTime = -1L;

   private
   long startTime = -1L;

   private
   long resetTime = -1L;

   /**
    * Same large value that tickAt uses for maxIdle 0, standing for no idle limit until tickAt sets
    * a real deadline.
    */
   private
   long deadline = 3155695200000L;

   /**
    * 2 between a tick and the next tickAt, 0 during a wait, and 1 after a reset within that wait.
    */
   private
   int state = 2;

   private final
   Runnable tickTask = new RateSampler(this);

   private
   Connection2 clock;

   private
   TimeListener workInterval;

   private
   TimeListener overhead;

   private
   TimeListener idleTimer;

   private
   TimeListener wakeupWaitTimer;

   private
   TimeListener wakeupNotifyTimer;

   private
   TimeListener wakeupWaitNotifyTimer;

   private
   TimeListener workTimer;

   static
   TimeListener getWorkTimer(WorkIntervalTracker tracker)
   {
      return tracker.workTimer;
   }

   static
   int getState(WorkIntervalTracker tracker)
   {
      return tracker.state;
   }

   static
   void setLastStopTime(WorkIntervalTracker tracker,long time)
   {
      tracker.lastStopTime = time;
   }

   static
   TimeListener getWorkInterval(WorkIntervalTracker tracker)
   {
      return tracker.workInterval;
   }

   static
   long getLastStopTime(WorkIntervalTracker tracker)
   {
      return tracker.lastStopTime;
   }

   static
   long getLastMark(WorkIntervalTracker tracker)
   {
      return tracker.lastMark;
   }

   public
   long readTime()
   {
      return clock.currentTime();
   }

   public
   long readWorkCounter()
   {
      return clock.workTime();
   }

   public
   long readSleep()
   {
      return clock.sleepTime();
   }

   @Override
   public
   void reset()
   {
      // Only the first reset in a wait counts; later calls, and calls outside a wait, are ignored.
      if (state == 0)
      {
         state = 1;
         resetTime = readTime();
      }
   }

   @Override
   public
   void tick()
   {
      if ((state != 1) && (state != 0))
      {
         Assert.checkWithMessage(false, "{%]1ye" + state);
      }
      long t = readTime();
      // Without a reset, the reset time is the wake time itself, so sincePrev is 0 and all time
      // past the deadline counts as wait-only.
      if (state == 0)
      {
         resetTime = t;
      }
      if (startTime != -1)
      {
         // Estimated idle time: until the deadline or the reset, whichever came first.
         idleTimer.onReceiveTime(Math.min(resetTime, deadline) - startTime);
      }

      // Time since reset:
      long sincePrev = t - resetTime;

      // Positive if too late:
      long late = Math.max(t - deadline, 0);

      // Time spent in both:
      long overlap = Math.min(late, sincePrev);

      // Example: deadline 100, reset at 90 and tick at 120 give sincePrev 30, late 20 and overlap
      // 20, so notify gets 10, wait 0, both 20, and overhead 30.
      wakeupNotifyTimer.onReceiveTime(sincePrev - overlap);
      wakeupWaitTimer.onReceiveTime(late - overlap);
      wakeupWaitNotifyTimer.onReceiveTime(overlap);
      overhead.onSendTime(Math.max(sincePrev, late));
      state = 2;
      // Both marks are the end of this wait; the next tickAt measures work time from them, and the
      // two results differ only if setLastStopTime has moved lastStopTime since then.
      lastStopTime = t;
      lastMark = t;
   }

   public
   WorkIntervalTracker(Connection2 clock,ScopedSession tm,boolean useSleep)
   {
      this.clock = clock;
      tm.register(tickTask);

      long perfFlags = useSleep ? 32 : 0;

      workInterval = tm.entryWithTimeout("workinterval", 0x100000024L | perfFlags, 0);
      overhead = tm.entry("waitoverhead2", 0x100000004L | perfFlags);

      ScopedSession timeTree = tm.subScope("time");
      long flags = 52L;
      idleTimer = timeTree.entryWithTimeout("idle", flags, 0);

      wakeupWaitTimer = timeTree.entryWithTimeout("wakeup_wait", flags, 0);

      wakeupNotifyTimer = timeTree.entryWithTimeout("wakeup_notify", flags, 0);

      wakeupWaitNotifyTimer = timeTree.entryWithTimeout("wakeup_wait_notify", flags, 0);

      workTimer = timeTree.entryWithTimeout("work", flags, 0);
   }

   @Override
   public
   void tickAt(long maxIdle)
   {
      if (state != 2)
      {
         Assert.checkWithMessage(false, "{%]1ye" + state);
      }
      state = 0;
      startTime = readTime();
      // lastStopTime is -1 before the first tick, so the first wait reports no work time.
      if (lastStopTime != -1)
      {
         long workTime = startTime - lastStopTime;
         workTimer.onReceiveTime(workTime);
         long workInt = startTime - lastMark;
         workInterval.onSendTime(workInt);
      }
      // Example: startTime 1000 with maxIdle 50 gives deadline 1050; maxIdle 0 falls back to the
      // same far-off value as the initial deadline.
      deadline = startTime +
                 ((maxIdle == 0) ? 3155695200000L : maxIdle);
   }
}
