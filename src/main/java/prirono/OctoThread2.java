/*
 * A unit of work that runs on pooled worker threads picked by priority, not on a Thread of its
 * own. start moves state from 0 to 1 and hands the task to a worker from slots[priority].
 * markSleeping later sets state to 2 and wakes callers of awaitSleeping and waitFor; the getters
 * and state changes synchronize on stateLock. lookup maps a thread to its task: a worker reports
 * its current task, and any other thread is looked up in a registry under the static monitor. A
 * new instance takes its context label from the creating thread's task, or else a label with that
 * thread's name.
 */
package prirono;

public class OctoThread2 {
  /**
   * Indexed by priority. The static block fills indices Thread.MIN_PRIORITY to MAX_PRIORITY, 1 to
   * 10, so index 0 stays null and describeSlots skips it.
   */
  private static final ThreadRegistry[] slots = new ThreadRegistry[11];
  static final prirono.util.IntCounter counter = new prirono.util.IntCounter ();
  private static final prirono.collection.util.HashArrayMap threadRegistry = new prirono.collection.util.HashArrayMap ();
  private static final MonitorLock monitor = MonitorLock.create ( "{%]bJu" );
  private static CrashHandler crashHandler = new CrashHandler ();
  private final MonitorLock stateLock = MonitorLock.create ( this );
  private int state = 0;
  private ThrowingAction task;
  private final String prefix;
  private Label threadContext;
  private String fullName;
  private Thread thread = null;
  private OctoThread worker;
  private final int priority;

  public final void start ()  {
    synchronized (stateLock) {
      if (state != 0)
        throw new IllegalThreadStateException ();

      state = 1;

      // offer may refuse, so workers are acquired until one takes the task, all while stateLock is
      // held.
      do {
        worker = slots [priority].acquire ();
      } while (! worker.offer ( this, fullNameWithContext () ));
    }
  }

  public OctoThread2 ( String name, int num ) {
    // The priority must be 1 to 10, the only indices that have a registry.
    if (num < Thread.MIN_PRIORITY || num > Thread.MAX_PRIORITY)
      Checks.check ( false, "{%]y3K" + num );

    // For example, if the shared counter reaches 3, the name io becomes io-3.
    prefix = "-" + counter.addAndGet ( 1 );
    fullName = name + prefix;
    priority = num;

    Thread t = Thread.currentThread ();

    OctoThread2 n = lookup ( t );

    if (n != null)
      threadContext = n.getContext ();
    else
      threadContext = new Label ( t.getName () );
  }

  public final void awaitSleeping ()  {
    synchronized (stateLock) {
      // Loops because a wakeup does not imply state 2; in this class only markSleeping sets it.
      while (state != 2) {
        stateLock.waitForever ();
      }
    }
  }

  public void execute ()  throws Throwable {
    task.run ();
  }

  public static String currentName ()  {
    Thread t = Thread.currentThread ();

    OctoThread2 n = lookup ( t );

    return n != null? n.getFullName (): t.getName ();
  }

  public static OctoThread2 current ()  {
    return lookup ( Thread.currentThread () );
  }

  private static OctoThread2 lookup ( Thread t )  {
    OctoThread2 n;

    if (t instanceof OctoThread)  {
      n = ((OctoThread) t).getCurrentTask ();
    }  else {
      synchronized (monitor) {
        if ((n = (OctoThread2) threadRegistry.lookup ( t )) == null)
          n = null;
      }
    }

    return n;
  }

  public final Label getContext ()  {
    synchronized (stateLock) {
      return threadContext;
    }
  }

  final void markSleeping () {
    synchronized (stateLock) {
      worker.setName ( "Sleeping OctoThread" );

      state = 2;

      stateLock.signalAll ();
    }
  }

  public OctoThread2 ( String name, int num, ThrowingAction r ) {
    this ( name, num );
    this.task = r;
  }

  public static String currentContextName () {
    OctoThread2 n = OctoThread2.current ();

    // Threads without a task get a fixed default name.
    return (n != null)? n.getContextName (): "defbr";
  }

  public final String getFullName () {
    synchronized (stateLock) {
      return fullName;
    }
  }

  public OctoThread2 ( String name, ThrowingAction r )  {
    this ( name );
    task = r;
  }

  public final String getContextName () {
    synchronized (stateLock) {
      return threadContext.text;
    }
  }

  public final void setContextName ( String name ) {
    synchronized (stateLock) {
      threadContext = new Label ( name );

      // A running worker is renamed so that its name shows the new context.
      if (worker != null)
        worker.setName ( fullNameWithContext () );
    }
  }

  public final String getStatus ()  {
    synchronized (stateLock) {
      if (state == 1) {
        if (worker == null)
          return prirono.codec.Platforms.dumpThread ( thread );
        else
          return prirono.codec.Platforms.dumpThread ( worker );
      }

      return "NOT RUNNING";
    }
  }

  public static void addPermits ( int num )  {
    Checks.expect ( num >= 0 );

    if (num > 0)
      prirono.platform.LogBootstrap.getPlatform ().sleep ( num );
  }

  public final void waitFor ( long millis )  {
    // Zero means wait without limit; any other value does a single timed wait, which may return
    // before state 2.
    if (millis == 0)  {
      awaitSleeping ();
    }  else {
      synchronized (stateLock) {
        if (state != 2)
          stateLock.waitFor ( millis );
      }
    }
  }

  private String fullNameWithContext () {
    // For example, context web and full name io-3 give web/io-3.
    if (threadContext != null && threadContext.text != null)
      return threadContext.text + "/" + fullName;

    return fullName;
  }

  public OctoThread2 ( String name ) {
    this ( name, 5 );
  }

  public static void pause ( long millis )  {
    if (millis < 0)
      Checks.expect ( false, "{%]Rft" );

    // Zero does not sleep, and the value is cast to int.
    if (millis != 0)
      prirono.platform.LogBootstrap.getPlatform ().sleep ( (int) millis );
  }

  public static String describeSlots ()  {
    prirono.util.TextBuilder sb = new prirono.util.TextBuilder ();

    for (int i = 0; i < slots.length; i ++) {
      if (slots [i] != null) {
        sb.appendOrNull ( slots [i].describeThreads () );
      }
    }

    return sb.toString ();
  }

  public void handleError ( Throwable e )  {
    crashHandler.handleCrash ( this, e );
  }

  @Override
  public final String toString ()  {
    return "{%]mTf" + fullName;
  }

  static {
    for (int i = Thread.MIN_PRIORITY; i <= Thread.MAX_PRIORITY; i ++)
      slots [i] = new ThreadRegistry ( i );
  }
}
