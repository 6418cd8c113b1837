/*
 * Runnable that starts the session held by a SessionThread through Connection2.start.
 */
package prirono;

public class ServiceStarter implements Runnable {
   final SessionThread source;

   ServiceStarter(SessionThread source) {
      this.source = source;
   }

   @Override
   public void run() {
      Connection2.start(source.session);
   }
}
