package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.collection.util.Cursor;
import prirono.platform.LogBootstrap;
import prirono.util.PropertyDump;
import prirono.util.Tasks;
import prirono.util.TextBuilder;

/**
 * The Class SessionThread.
 *
 * A single-per-instance thread that executes the loop of a scope.
 */
public final class SessionThread extends BaseTask {
	
	/**
	 * Execute.
	 *
	 * 
	 * @see BaseTask#execute()
	 */
	@Override
	public void execute() {
		Throwable tFin = null;
	    // A non-null session name makes this thread first run it as a task through runTask, before
	    // logging and registration.
	    boolean useExecutor = this.session.name != null;
        if(useExecutor)
            runTask(this.session.name);
        Log2.logAt("{%]sVM"+this.session.name2+
                   "{%]eT+"+this.session.priority+
                   "{%]WCJ"+LogBootstrap.getPlatform().getKind()
                   , 15, "{%]H5i");

        // Registration happens under the registry lock, and the quiet assertion expects no other
        // session to be registered for this thread yet.
        synchronized(Connection2.getTag()) {
            //register this thread as the session's thread
            Assert.checkQuiet(Connection2.getThreadRegistry().register(Thread.currentThread(),this.session) == null);
        }
        // The inner try handles failures of the loop itself; the outer finally runs on every exit,
        // normal or not.
        try {
            try {
                initialize();
                runMainLoop();
            } catch (Throwable t) {//Error & Exception
                //here the session thread fails
                Log2.logAt(t, "{%]j2M", 5, "{%]H5i");
                // On failure the session stops accepting work and is marked finished, so the
                // pending-task dump below is skipped. The throwable is kept so the timer's finish
                // receives it.
                session.accept = false;
                session.finished = true;
                SessionMonitor.setEnabled(false);
                tFin = t;
                // Unchecked throwables are rethrown as they are; only checked ones get wrapped, so
                // callers see the original type.
                if (t instanceof RuntimeException) {
                    throw (RuntimeException)t;
                }
                if (t instanceof Error) {
                    throw (Error)t;
                }
                throw new RuntimeException(t);
            }
        } finally {
            //check that this thread is still registered for the session
            synchronized(Connection2.getTag()) {
                // The thread must still be registered for this same session when the loop exits.
                Assert.checkQuiet(Connection2.getThreadRegistry().lookupSession(Thread.currentThread()) == this.session);
            }

            //the session is not running any more -> mark it as stopped
            if(!session.isRunning()) {
                Log2.logAt("{%]XZ/"+session+"{%]TPS", 10, "{%]H5i");
                Connection2.setStatus(session,40025);
            }

            /*show pending stuff */
            if (!session.stopped) {
                try {
                    if (!session.finished && !session.timedQueue.isEmpty()) {
                        TextBuilder msg = new TextBuilder();
                        Cursor iter = session.timedQueue.keyIterator();
                        while (iter.hasNext()) {
                            msg.appendItem(iter.next()).appendChar('\n');
                        }
                        if (!msg.isEmpty()) {
                            Log2.logAt(msg,
                                       this+"{%]n5K"+session.timedQueue.size()+
                                       "{%]1ca", 5, "{%]H5i");
                            Log2.logAt("{%]JWe"+session.currentTime()+
                                       "{%]ZAC\n"+PropertyDump.dump(session.timedQueue,true), 
                                       20, "{%]H5i");
                        }
                    }
                } catch (Throwable ex) {//Error & Exception
                    // Errors escape even from the finally block. Other exceptions are only logged,
                    // so a failure while dumping does not replace the loop's own throwable.
                    if (ex instanceof Error) {
                        throw (Error)ex;
                    } else {
                        Log2.logAt(ex, "{%]cSx", 5, "{%]H5i");
                    }
                }
            }

            // Ownership update, state log and timer finish happen inside the gate. tFin is null
            // after a normal exit.
            Connection2.getGate().enter();
            Connection2.setOwner(session, this.session);
            Log2.logAt("{%]sVM"+session.name2+
                       "{%]ZTg"+session.describeState(),15,
                       "{%]H5i");
            Connection2.getTimer(session).finish(tFin);
            Connection2.getGate().leave();
        }
	}

	/**
	 * <code>pendingFlush</code> is set while the wakeup is armed for a sleep.
	 */
	boolean pendingFlush = false;
	
	/**
	 * <code>lastRunnableTime</code> is the due time of the last timed task that was run.
	 */
	long lastRunnableTime = 0;
	
	/**
	 * <code>maxWait</code> is the longest delay between a timed task's due time and the time it ran.
	 */
	long maxWait = 0;
	
	/**
	 * Dispatch tasks.
	 * Runs the pending tasks and then all timed tasks that are due.
	 */
	void dispatchTasks() {
	    // The sample value is refreshed once per dispatch round, before any task runs.
	    if (session.sampler != null) {
	        Connection2.setSampleValue(session,session.sampler.sample(session));
	    }
	    if (session.backlog > 0) {
	        TextBuilder msg = new TextBuilder();
	        Cursor incItr = pendingTasks.nodeSet(); 
	        while(incItr.hasNext()) {
	            msg.appendLines("\n  ").appendItem(incItr.next());        
	        }
	        Log2.logAt(this+"{%]JzY"+pendingTasks.size()+
	                   "{%]wk+"+msg, 20, "{%]H5i");
	    }
	    //run the pending tasks in order
	    session.lastTime = session.baseTime;
	    // Pending tasks run in FIFO order. Stop is checked before each one, so a stop request
	    // leaves the rest queued.
	    while (!pendingTasks.isEmpty() && !session.stopped) {
	        runTask((Runnable)pendingTasks.pollFirst());
	    }
	    //run all timed tasks that are due
	    while (true) {
	        if(session.stopped)
	            break;
	        Long dueTime = (Long)session.timedQueue.peekKey();
	        if (dueTime == null || dueTime > session.lastTime)
	            break;
	        //this task is due and ready to run
	        runTask((Runnable)session.timedQueue.pollKey()); 
	        // Remembers the due time of the last timed task that ran; schedule() turns it into the
	        // queue wait. For example, due 1000 and the next baseTime 1030 gives a wait of 30.
	        lastRunnableTime = dueTime.longValue();
	    }
	}
	
	/**
	 * <code>pendingTasks</code> is a buffer of tasks for dispatchTasks()
	 */
	final CircularBuffer pendingTasks = new CircularBuffer(32);


	/**
	 * Schedule.
	 *
	 * @return the time to sleep, or a negative marker value
	 */
	long schedule() {
	    // Return contract: -Long.MAX_VALUE ends the loop, -Long.MAX_VALUE+1 means run
	    // dispatchTasks now, and any other value is the sleep length handed to the wakeup and the
	    // timer.
	    session.flag = false;
	    boolean timeAdvanced = false;
	    // accessStamp counts the tasks run (see runTask). Once it reaches the limit, the window is
	    // reset and time moves on by one interval.
	    if (session.accessStamp >= Connection2.getLimit(session)) {
	        //we've reached our limit in available work
	        Connection2.resetWindow(session);
	        Connection2.setTime(session,session.accessStamp+Connection2.getInterval(session) );
	        timeAdvanced = true;
	    }

	    // pendingFlush is set only when the previous call went to sleep. The wakeup armed then is
	    // disarmed here, exactly once per sleep.
	    if (pendingFlush) {
	        Assert.checkQuiet(timeAdvanced);
	        Connection2.getWakeup(session).disarm();
	        pendingFlush = false;
	        if (nextWakeTime != 0) {
	            // Lateness of the wake, for example planned 500 and woken at 512 gives 12. Only
	            // the largest value per slice is kept.
	            long wakeTime = session.baseTime - nextWakeTime;
	            maxDelay = Math.max(maxDelay,wakeTime);
	        }
	    }

	    //track queue wait delay as needed...
	    if (lastRunnableTime != 0) {
	        long waitTime = session.baseTime - lastRunnableTime;
	        maxWait = Math.max(maxWait,waitTime);
	        lastRunnableTime = 0;
	    }

	    //collect the tasks for the current scheduling window
	    if (!session.taskQueue.isEmpty()) {
	        pendingTasks.addAll(session.taskQueue);
	    }
	    if (!session.retryQueue.isEmpty()) {
	        pendingTasks.addAll(session.retryQueue);
	    }

	    // An indexed task is taken only when nothing else is pending, and only one per round.
	    if (pendingTasks.isEmpty() && !session.indexedQueue.isEmpty()) {
	        Prioritized highPri = session.indexedQueue.takeNext();
	        pendingTasks.add(highPri);
	    }

	    // Fallback order when idle: batched cached results, then the result slot's node task, then
	    // highQueue, then the task source.
	    if (pendingTasks.isEmpty() && session.isRunning()) {
	        if (!session.resultCache.isEmpty()) {
	            DataSource[] sources = new DataSource[session.resultCache.size()];
	            session.resultCache.copyValuesTo(sources);
	            // The cache is cleared after copying, so the same sources are never batched twice.
	            session.resultCache.clear();
	            pendingTasks.add(new PeerArrayTask(this,sources));
	        } else if (session.resultSlot != null 
	                   && StatusCodes.isRunning(session.resultSlot)) {
	            Runnable schedAction = Tasks.asNodeTask(session.resultSlot);
	            pendingTasks.add(schedAction);
	        } else if (!session.highQueue.isBlocked()) {
	            pendingTasks.add(session.highQueue);
	        } else {
	            //no task source left or it is exhausted -> the loop ends
	            DataSource src = Connection2.getTaskSource(session);
	            // No task source, or an exhausted one, is the only way schedule() ends the loop.
	            if ((src == null) || src.isExhausted()) {
	                return -Long.MAX_VALUE;
	            }
	            pendingTasks.add(Tasks.asSourceTask(src));
	        }
	        // Even with nothing queued, the run-now marker is returned. The loop then makes an
	        // empty dispatch round and schedules again instead of sleeping.
	        if (pendingTasks.isEmpty()) {
	            return -Long.MAX_VALUE+1;
	        }
	    }

	    if (!pendingTasks.isEmpty()) {
	        //there is work to run now, no sleep
	        ++session.writeStamp;
	        return -Long.MAX_VALUE+1;
	    }
	    // Makes sure every sleep starts with a fresh window, even when the limit branch above did
	    // not run.
	    if (!timeAdvanced) {
	        Connection2.resetWindow(session);
	    }
	    long back;
	    if (session.timedQueue.isEmpty()) {
	        back = 0;
	        nextWakeTime = 0;
	    } else {
	        //wake up when the next timed task is due
	        nextWakeTime = ( (Long) session.timedQueue.peekKey()).longValue();
	        // Rather than sleep for zero or a negative time, a timed task that is already due
	        // makes this call return run-now.
	        if(nextWakeTime <= session.baseTime) {
	            //the next timed task is already due
	            ++session.writeStamp;
	            return -Long.MAX_VALUE+1;
	        }
	        // Here nextWakeTime > baseTime, so back is at least 1.
	        back = Time.requirePositive(nextWakeTime-session.baseTime);
	    }

	    session.pendingTask = null;
	    ++session.readStamp;
	    session.flag = true;//out of slice->sleep
	    session.writeCounter.record(session.writeStamp);

	    // Both maxima cover one slice, the stretch between two sleeps. They are recorded and then
	    // reset.
	    this.approxDelay.record(this.maxWait);
	    this.waitOverhead.record(this.maxDelay);
	    this.maxWait = 0;
	    this.maxDelay = 0;

	    //time to go to sleep
	    Connection2.setTime(session,session.accessStamp);
	    // The disarm in the next schedule() call pairs with this arm.
	    pendingFlush = true;
	    Connection2.getWakeup(session).arm(back);
	    return back;
	}

	/**
	 * <code>maxDelay</code> is the longest delay between the planned wake time and the actual wake.
	 */
	long maxDelay = 0;

	/**
	 * <code>approxDelay</code> records <code>maxWait</code> for each slice.
	 */
	TimeListener approxDelay;

	/**
	 * <code>waitOverhead</code> records <code>maxDelay</code> for each slice.
	 */
	TimeListener waitOverhead;

	/**
	 * <code>nextWakeTime</code> is the planned wake time of the current sleep.
	 */
	long nextWakeTime = 0;

	/**
	 * Initialize.
	 */
	void initialize() {
	    session.flag=false;

	    if (session.sampler != null) {
	        // The value sampled here is discarded; dispatchTasks stores later samples.
	        session.sampler.sample(session);
	    }

	    NetAddress child = Connection2.getStatsRoot(session).child("component");
	    // resultSlot must be opened before the counters, the hook and the tracker, since all of
	    // them are created from it.
	    session.resultSlot = session.getScope().open(child);
	    session.writeCounter = session.resultSlot.counter("slices", 20L);
	    session.readCounter = session.resultSlot.counter("waits", 20L);
	    session.waitCounter = session.resultSlot.counter("tasks", 20L);

	    session.resultSlot.addHook(new ServiceStarter(this));
	    approxDelay = session.resultSlot.counter("approxdelay", 4294967332L);
	    waitOverhead = session.resultSlot.counter("waitoverhead", 4294967332L);
	    Connection2.setIntervalTracker(session, new WorkIntervalTracker(session,session.resultSlot, true));
	    // Runs last so the executor starts only after every counter and the tracker exist.
	    startTimer();
	}

	/**
	 * Run main loop.
	 */
	private void runMainLoop() {
	    if (LogBootstrap.isDefaultPlatform() 
	        && LogBootstrap.getPlatform().supportsThreadCpu()) {
	        new ThreadCpuMonitor(session.resultSlot);
	    }

	    // Each pass clears pendingTasks, waits until schedule() reports work, then dispatches it.
	    while (true) {
	        if(session.stopped)
	            break;
	        pendingTasks.reset();
	        findtask:while (true) {// wait until there is work to run

	            long back;
	            // schedule() and tryAdvance hold the same lock that producers use to add tasks, so
	            // a task added between the check and the sleep is not missed.
	            synchronized (session.env) {//synchronize so that if the task is being added we don't stop before
	                //the task gets executed
	                do {
	                    back = schedule();
	                    if (back ==  -Long.MAX_VALUE+1) {
	                        break findtask;
	                    }
	                    if (back == -Long.MAX_VALUE) {
	                        // Returning here ends the thread normally; the finally in execute()
	                        // then does the cleanup.
	                        return;
	                    }
	                } while( Connection2.getTimer(session).tryAdvance( session.env, back) );
	            }
	            // The sleep happens outside the lock, so producers can add work meanwhile.
	            Connection2.getTimer(session).sleep(back);
	        }
	        dispatchTasks();
	    }
	}

	/**
	 * Run task.
	 *
	 * @param r the task to run
	 */
	private void runTask(final Runnable r) {
	    // Each run counts toward the window limit that schedule() checks.
	    session.accessStamp++;

	    session.pendingTask = r;
	    boolean verbose = Connection2.isSlowed(session) || session.backlog > 0;
	    if(verbose){
	        Log2.logAt(this+"{%]pti"+r+
	                   "{%]ZAf", 100, "{%]H5i");
	        Connection2.setBusy(session,false);
	    }

	    try {
	        // Errors propagate and end the session thread through execute(). Other throwables are
	        // logged and recorded, and the loop continues with the next task.
	        r.run();
	    } catch (Throwable t) {
	        if (t instanceof Error) {
	            throw (Error)t;
	        } 
	        Log2.logAt(t, "{%]V4v"+SessionThread.this+
	                   "{%]ZZI"+r, 5, "{%]H5i");
	        Connection2.getErrorSink(session).record(t);
	    }

	}

	/**
	 * Instantiates a new session thread.
	 *
	 * @param scope the session this thread runs
	 */
	SessionThread(Connection2 scope) {
	    super("{%]ZAX"+scope.name2);
	    session = scope;
	}

	/**
	 * Start timer.
	 */
	private void startTimer() {
	    Connection2.resetWindow(session);
	    session.executor.attach(new RfLogTask(this));
	    session.executor.start();
	}

	/**
	 * <code>session</code> this sessions'.
	 */
	final Connection2 session;
	
}
