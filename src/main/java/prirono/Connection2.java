package prirono;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * An executor with its own thread. Tasks posted without a time run in the order they were posted;
 * timed tasks run when their time has come, earliest first. A task is pending at most once:
 * posting it again moves it to the new place, and cancel takes it out. Sockets are driven for it by
 * the channel sessions attached to it (see get), which hand their ready work to this thread.
 * Starts not started (10003); begin starts the thread (10000).
 */
public final class Connection2 implements TimeSource {

    /**
     * Timed entries run in due order, then by their priority value, then in posting order.
     */
    private static final class Timed implements Comparable<Timed> {
        final Runnable task;
        final long due;
        final int priority;
        final long seq;

        Timed(Runnable task, long due, int priority, long seq) {
            this.task = task;
            this.due = due;
            this.priority = priority;
            this.seq = seq;
        }

        @Override
        public int compareTo(Timed o) {
            if (due != o.due) {
                return due < o.due ? -1 : 1;
            }
            if (priority != o.priority) {
                return priority < o.priority ? -1 : 1;
            }
            return seq < o.seq ? -1 : seq == o.seq ? 0 : 1;
        }

        @Override
        public String toString() {
            return due + ":" + task;
        }
    }

    /**
     * Handle for a task of this executor: running it submits the task here, shutting it down
     * cancels the task. Tasks enqueued on it run once it is shut down.
     */
    private static final class TaskHandle implements PendingTask, TaskQueue2 {
        private final Connection2 owner;
        private final Runnable task;
        private int code = 10000;
        private ArrayList<Runnable> done = new ArrayList<Runnable>();

        TaskHandle(Connection2 owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        @Override
        public void run() {
            owner.submit(task);
        }

        @Override
        public void shutdown() {
            ArrayList<Runnable> callbacks;
            synchronized (this) {
                if (done == null) {
                    return;
                }
                owner.cancel(task);
                code = 40004;
                callbacks = done;
                done = null;
            }
            for (int i = 0; i < callbacks.size(); i++) {
                callbacks.get(i).run();
            }
        }

        @Override
        public boolean enqueue(Runnable r) {
            synchronized (this) {
                if (done != null) {
                    done.add(r);
                    return true;
                }
            }
            r.run();
            return false;
        }

        @Override
        public synchronized boolean cancel(Runnable r) {
            return done != null && done.remove(r);
        }

        @Override
        public synchronized int getCode() {
            return code;
        }

        @Override
        public String getMessage() {
            return StatusCodes.describeCode(getCode());
        }

        @Override
        public boolean isReady() {
            return StatusCodes.isFailureCode(getCode());
        }

        @Override
        public boolean isClosed() {
            return StatusCodes.isRunningCode(getCode());
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TaskHandle && ((TaskHandle) o).owner == owner && ((TaskHandle) o).task.equals(task);
        }

        @Override
        public int hashCode() {
            return task.hashCode();
        }

        @Override
        public String toString() {
            return owner.name2 + ":" + task;
        }
    }

    /**
     * Runs the executor's loop.
     */
    private static final class Loop implements Runnable {
        private final Connection2 owner;

        Loop(Connection2 owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.runLoop();
        }
    }

    /**
     * Guards every queue and state field below; the loop sleeps on it.
     */
    final Object env = new Object();

    final String name2;
    final int priority;
    private final ConfigBase context;
    private final NetAddress address;

    private final ArrayDeque<Runnable> taskQueue = new ArrayDeque<Runnable>();
    private final TreeSet<Timed> timedQueue = new TreeSet<Timed>();
    private final HashMap<Runnable, Timed> timers = new HashMap<Runnable, Timed>();
    private final HashMap<Object, Object> attachments = new HashMap<Object, Object>();
    private final ArrayList<TaskQueue2> registered = new ArrayList<TaskQueue2>();
    private long seq;

    private int state = 10003;
    private int errorCode = 40001;
    private boolean daemon;
    boolean accept = true;
    boolean stopped;
    boolean finished;
    boolean failed;

    private Thread thread;
    private ConnectionContext transport;
    private ExecutorScope scope;

    Runnable pendingTask;
    long baseTime = Time.currentTime();
    private long taskStart;
    private long workTime;
    private long sleepTime;

    private Connection2(ConfigBase context, String name, int priority, NetAddress address) {
        this.context = context;
        this.name2 = name;
        this.priority = priority;
        this.address = address;
    }

    public static Connection2 create(ConfigBase context, String name, int priority) {
        return create(context, name, priority, context.getAddress().withPart(5, name));
    }

    public static Connection2 create(ConfigBase context, String name, int priority, NetAddress address) {
        return new Connection2(context, name, priority, address);
    }

    /**
     * Starts the thread; only the first call from the not started state does anything.
     */
    public void begin() {
        synchronized (env) {
            if (state != 10003) {
                return;
            }
            state = 10000;
            thread = new Thread(new Loop(this), name2);
            thread.setDaemon(daemon);
        }
        thread.start();
    }

    /**
     * Starts this executor if needed and starts the given service on its thread.
     */
    public void start(final DuplexStream service) {
        submit(new Runnable() {
            @Override
            public void run() {
                service.start();
            }

            @Override
            public String toString() {
                return "start " + service;
            }
        });
        begin();
    }

    public static void start(Connection2 c) {
        c.begin();
    }

    /**
     * The thread does not keep the process alive; call before begin.
     */
    public void markFailed() {
        synchronized (env) {
            daemon = true;
        }
    }

    public int getState() {
        synchronized (env) {
            return state;
        }
    }

    public boolean isDone() {
        return !StatusCodes.isRunningCode(getState());
    }

    /**
     * The last failure code recorded, 40001 while there was none.
     */
    public int lastError() {
        synchronized (env) {
            return errorCode;
        }
    }

    /**
     * Stops the thread after the task it is running; tasks still queued are dropped.
     */
    public void shutdown() {
        stop(70000);
    }

    public static void abort(Connection2 c, int code) {
        synchronized (c.env) {
            c.errorCode = code;
        }
        c.stop(code);
    }

    /**
     * Stops the executor and leaves its state code as it is.
     */
    public static void abort(Connection2 c) {
        c.stop(0);
    }

    private void stop(int code) {
        Object[] sources;
        TaskQueue2[] queues;
        synchronized (env) {
            if (stopped) {
                return;
            }
            stopped = true;
            accept = false;
            if (code != 0) {
                state = code;
            }
            taskQueue.clear();
            timedQueue.clear();
            timers.clear();
            sources = attachments.values().toArray();
            queues = registered.toArray(new TaskQueue2[registered.size()]);
            registered.clear();
            env.notifyAll();
        }
        for (int i = 0; i < sources.length; i++) {
            if (sources[i] instanceof DataSource) {
                ((DataSource) sources[i]).shutdown();
            }
        }
        for (int i = 0; i < queues.length; i++) {
            queues[i].shutdown();
        }
    }

    /**
     * True while this executor takes tasks.
     */
    public boolean accepts(PendingTask task) {
        synchronized (env) {
            return accept;
        }
    }

    public boolean isRunning() {
        return StatusCodes.isRunningCode(getState());
    }

    // ---- queueing ----

    /**
     * Queues the task to run after the tasks already queued. Returns false once shut down.
     */
    public boolean submit(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        synchronized (env) {
            if (!accept) {
                return false;
            }
            Timed t = timers.remove(task);
            if (t != null) {
                timedQueue.remove(t);
            } else if (taskQueue.contains(task)) {
                return true;
            }
            taskQueue.addLast(task);
            env.notifyAll();
            return true;
        }
    }

    public boolean post(Runnable task) {
        return submit(task);
    }

    /**
     * Runs task as soon as the tasks posted without priority have run; among these, lower
     * priority values go first.
     */
    public boolean post(int priority, Runnable task) {
        return postDelayedBy(currentTime(), priority, task);
    }

    public boolean runLater(Runnable task) {
        return submit(task);
    }

    public boolean schedule(Runnable task) {
        return submit(task);
    }

    public boolean schedule(long delay, Runnable task) {
        return postDelayed(delay, task);
    }

    public boolean execute(Runnable task) {
        return submit(task);
    }

    /**
     * Has executor do its work on this executor's thread, handing it done to run when the work is
     * over. With inline set and the caller already on that thread, it starts at once. Once shut
     * down, done runs at once and false is returned.
     */
    public boolean request(boolean inline, TaskExecutor executor, PendingTask done) {
        TaskWrapper task = new TaskWrapper(this, executor, done, done);
        if (inline && isCurrentThread()) {
            task.run();
            return true;
        }
        if (!submit(task)) {
            done.run();
            return false;
        }
        return true;
    }

    /**
     * Runs task at the given time of this executor's clock (currentTime), or at once when that
     * time has passed. Tasks due at the same time run in order of priority, lowest value first.
     */
    public boolean postDelayedBy(long when, int priority, Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        synchronized (env) {
            if (!accept) {
                return false;
            }
            taskQueue.remove(task);
            Timed old = timers.remove(task);
            if (old != null) {
                timedQueue.remove(old);
            }
            Timed t = new Timed(task, when, priority, seq++);
            timers.put(task, t);
            timedQueue.add(t);
            env.notifyAll();
            return true;
        }
    }

    public boolean postDelayed(long delay, Runnable task) {
        return postDelayedBy(currentTime() + delay, 0, task);
    }

    public boolean postAtLeast(long delay, Runnable task) {
        return postDelayed(delay, task);
    }

    public boolean postAt(int delay, Runnable task) {
        return postDelayed(delay, task);
    }

    public boolean scheduleTask(long delay, Runnable task) {
        return postDelayed(delay, task);
    }

    /**
     * The time the task is due, Long.MAX_VALUE when it is not waiting for a time.
     */
    public long getScheduledTime(Runnable task) {
        synchronized (env) {
            Timed t = timers.get(task);
            if (t != null) {
                return t.due;
            }
            return taskQueue.contains(task) ? baseTime : Long.MAX_VALUE;
        }
    }

    /**
     * Takes the task out of the queues; returns true if it was pending.
     */
    public boolean cancel(Runnable task) {
        synchronized (env) {
            Timed t = timers.remove(task);
            if (t != null) {
                timedQueue.remove(t);
                return true;
            }
            return taskQueue.remove(task);
        }
    }

    public boolean remove(Runnable task) {
        return cancel(task);
    }

    public boolean discard(Runnable task) {
        return cancel(task);
    }

    /**
     * A task that submits the given one here whenever it is run, from any thread.
     */
    public PendingTask wrapTask(Runnable task) {
        return new TaskHandle(this, task);
    }

    /**
     * A runnable that takes the given task out of this executor's queues when it runs.
     */
    public Runnable cancelHandle(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                cancel(task);
            }

            @Override
            public String toString() {
                return "cancel " + task;
            }
        };
    }

    public Runnable canceller(Runnable task) {
        return cancelHandle(task);
    }

    /**
     * A handle that cancels the given task here when it is shut down.
     */
    public TaskQueue2 wrap(Runnable task) {
        return new TaskHandle(this, task);
    }

    /**
     * The queue is shut down when this executor stops.
     */
    public boolean register(TaskQueue2 queue) {
        synchronized (env) {
            if (accept) {
                registered.add(queue);
                return true;
            }
        }
        queue.shutdown();
        return false;
    }

    // ---- attachments ----

    /**
     * The object kept here for the factory, created by the factory on the first call.
     */
    public Object get(StreamFactory3 factory) {
        synchronized (env) {
            Object o = attachments.get(factory);
            if (o != null || attachments.containsKey(factory) || !accept) {
                return o;
            }
        }
        DataSource created = factory.create(this);
        synchronized (env) {
            Object o = attachments.get(factory);
            if (o == null && accept) {
                attachments.put(factory, created);
                return created;
            }
        }
        if (created != null) {
            created.shutdown();
        }
        return get(factory);
    }

    public Object lookup(Object key) {
        synchronized (env) {
            return attachments.get(key);
        }
    }

    // ---- thread ----

    public boolean isCurrentThread() {
        synchronized (env) {
            return thread == Thread.currentThread();
        }
    }

    /**
     * Logs when not called on this executor's thread.
     */
    public void checkThread() {
        Assert.checkQuiet(isCurrentThread());
    }

    /**
     * True when a task has been running for longer than timeout ms.
     */
    public boolean checkStall(int timeout, boolean warmedUp) {
        synchronized (env) {
            return warmedUp && pendingTask != null && Time.currentTime() - taskStart > timeout;
        }
    }

    public long workTime() {
        synchronized (env) {
            return workTime;
        }
    }

    public long sleepTime() {
        synchronized (env) {
            return sleepTime;
        }
    }

    void runLoop() {
        while (true) {
            Runnable task;
            synchronized (env) {
                task = null;
                while (task == null) {
                    if (stopped) {
                        finished = true;
                        return;
                    }
                    long now = Time.currentTime();
                    baseTime = now;
                    if (!taskQueue.isEmpty()) {
                        task = taskQueue.pollFirst();
                    } else if (!timedQueue.isEmpty() && timedQueue.first().due <= now) {
                        Timed t = timedQueue.pollFirst();
                        timers.remove(t.task);
                        task = t.task;
                    } else {
                        long wait = timedQueue.isEmpty() ? 0 : timedQueue.first().due - now;
                        try {
                            env.wait(wait);
                        } catch (InterruptedException e) {
                            // Checks the queues again.
                        }
                        sleepTime += Time.currentTime() - now;
                    }
                }
                pendingTask = task;
                taskStart = baseTime;
            }
            try {
                task.run();
            } catch (RuntimeException t) {
                Log2.log(t, "{%]V4v" + this + "{%]ZZI" + task, 5, "{%]H5i");
                synchronized (env) {
                    errorCode = 40025;
                }
            } catch (Error e) {
                Log2.log(e, "{%]j2M", 5, "{%]H5i");
                synchronized (env) {
                    pendingTask = null;
                    failed = true;
                }
                abort(this, 40025);
                throw e;
            }
            synchronized (env) {
                pendingTask = null;
                workTime += Time.currentTime() - taskStart;
            }
        }
    }

    // ---- clock ----

    @Override
    public long currentTime() {
        return Time.currentTime();
    }

    public long now() {
        return currentTime();
    }

    public long readClock() {
        return currentTime();
    }

    /**
     * The clock reading truncated to an int, for counters that compare by subtraction.
     */
    public int getTruncatedTime() {
        return (int) currentTime();
    }

    /**
     * A channel of this executor was active: the loop's clock is read afresh.
     */
    public void markActivity() {
        update();
    }

    /**
     * Takes a fresh reading of the clock for the loop.
     */
    public void update() {
        synchronized (env) {
            baseTime = Time.currentTime();
        }
    }

    /**
     * Wall clock time, in ms since 1970.
     */
    @Override
    public long currentTime2() {
        return TimeSource.systemClock.currentTime2();
    }

    @Override
    public boolean isAdvancing() {
        return TimeSource.systemClock.isAdvancing();
    }

    public boolean isClockSynced() {
        return isAdvancing();
    }

    public long currentDate() {
        return currentTime2();
    }

    // ---- context ----

    public ConfigBase getContext() {
        return context;
    }

    public ConfigBase getSettings() {
        return context;
    }

    public NetAddress getAddress() {
        return address;
    }

    /**
     * This executor's context in the configuration's socket system, made on the first call.
     */
    public ConnectionContext getTransport() {
        synchronized (env) {
            if (transport != null) {
                return transport;
            }
        }
        ConnectionContext created = new ConnectionContext(context.getNetwork(), this);
        synchronized (env) {
            if (transport == null) {
                transport = created;
            }
            return transport;
        }
    }

    /**
     * The scope this executor's statistics executors and schedulers are made in, made on the
     * first call.
     */
    public ExecutorScope getScope() {
        synchronized (env) {
            if (scope == null) {
                scope = new ExecutorScope(this, context);
            }
            return scope;
        }
    }

    public String describeState() {
        synchronized (env) {
            StringBuilder sb = new StringBuilder();
            sb.append(StatusCodes.describeCode(state)).append(" tasks=").append(taskQueue.size())
                .append(" timed=").append(timedQueue.size());
            if (pendingTask != null) {
                sb.append(" running=").append(pendingTask);
            }
            Iterator<Timed> it = timedQueue.iterator();
            for (int i = 0; i < 5 && it.hasNext(); i++) {
                sb.append(' ').append(it.next());
            }
            return sb.toString();
        }
    }

    @Override
    public String toString() {
        return name2;
    }
}
