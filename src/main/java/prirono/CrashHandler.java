/*
 * Logs a thread's uncaught throwable. On the first crash only, it starts a BaseTask running the
 * ExitHandler action, adds the platform description for OutOfMemoryError, waits 30000 and exits
 * the process.
 */
package prirono;

import prirono.codec.Platforms;
import prirono.util.SyncFlag;

public final class CrashHandler
{
  private static final SyncFlag rateLimiter = new SyncFlag(false);
  private static final ThrowingAction crashLogger = new ExitHandler();

  public void handleCrash(OctoThread2 owner, Throwable x) {
    try {
      Log2.log(x, "{%]ZZB", ErrorCodeException.errorCode(x), "{%]Z4h");
      // getAndSet(true) returns false only on the first call, so later crashes are logged and then
      // return without starting another task or exiting.
      if (rateLimiter.getAndSet(true)) {
        return;
      }
      new BaseTask("{%]2UW", crashLogger).start();
      if ((x instanceof OutOfMemoryError)) {
        Log2.log((Object) Platforms.getPlatformDescription(), 15, "{%]Z4h");
      }
    }
    catch (Throwable secondary)
    {
      // A failure while handling the crash exits at once, skipping the pause.
      System.exit(0);
    }
    
    BaseTask.pause(30000);
    System.exit(0);
  }
}
