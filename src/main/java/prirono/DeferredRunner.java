/*
 * Runnable that logs the tunnel's name, the tunnel itself and its status description, then has
 * BaseTunnel run the wrapped task on that tunnel at once.
 */
package prirono;

public class DeferredRunner implements Runnable {
   final BaseTunnel tunnel;
   private final Runnable task;

   DeferredRunner(BaseTunnel tunnel, Runnable task) {
      this.tunnel = tunnel;
      this.task = task;
   }

   @Override
   public void run() {
      Log2.log((Object)("{%]/e1" + this.tunnel.name + "{%]2NB" + this.tunnel + "{%]FDN" + StatusCodes.describeStatus(this.tunnel)), 15, "{%]lpW");
      BaseTunnel.runNowOf(this.tunnel, this.task);
   }
}
