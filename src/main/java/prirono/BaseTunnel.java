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

  protected BaseTunnel(Connection2 connection, String name, Runnable setup) {
    super(connection);
    // The normalized name is used for logging and stored for later use.
    this.name = PropertyDump.normalize(name);
    this.runnable = setup;
    Log2.log("{%]/Su" + this.name + "{%]2NB" + this, 15, "{%]lpW");
    // The setup task is deferred through addTask and is not run inside the constructor.
    runLater(new DeferredRunner(this, setup));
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
  
  protected final void checkProxy() {
    // Warns with "noproxycnf" whenever started is false.
    if (!started)
      executor.getContext().warn("noproxycnf", "noproxycnf");
  }
}
