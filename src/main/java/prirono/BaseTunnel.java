package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.util.PropertyDump;

/**
 * Base class for named tunnels; schedules the setup task on creation.
 */
public abstract class BaseTunnel extends Service2 {
  public final CircularBuffer collection = new CircularBuffer();
  private boolean started = false;
  protected final String name;
  private Runnable runnable;
  private final DeferredRunner starter;

  /** Runs onFailure when the time set by setTimeout passes while the tunnel still runs. */
  private final Runnable timeout = new Runnable() {
    @Override
    public void run() {
      if (isActive())
        onFailure();
    }
  };

  protected BaseTunnel(Connection2 connection, String name, Runnable setup) {
    super(connection);
    // The normalized name is used for logging and stored for later use.
    this.name = PropertyDump.normalize(name);
    this.runnable = setup;
    Log2.log("{%]/Su" + this.name + "{%]2NB" + this, 15, "{%]lpW");
    // The setup task is deferred through addTask and is not run inside the constructor.
    starter = new DeferredRunner(this, setup);
    runLater(starter);
  }

  /**
   * Runs the setup task on the caller's thread; from then on the tunnel counts as started.
   */
  private void runNow(Runnable task) {
    this.started = true;
    task.run();
  }

  static void runNowOf(BaseTunnel tunnel, Runnable runnable) {
    tunnel.runNow(runnable);
  }
  
  /**
   * The tunnel has failed: it did not finish within the time given to setTimeout.
   */
  protected abstract void onFailure();

  /** Gives the tunnel ms milliseconds from now; then onFailure runs unless it has finished. */
  public final void setTimeout(int ms) {
    postDelayed(ms, timeout);
  }

  /** Stops the tunnel's work: a setup not yet run is dropped, and it no longer counts as started. */
  protected final void stop() {
    started = false;
    tryPost(starter);
  }

  protected final void checkProxy() {
    // Warns with "noproxycnf" whenever started is false.
    if (!started)
      executor.getContext().warn("noproxycnf", "noproxycnf");
  }
}
