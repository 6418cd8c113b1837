package prirono;

public class ReconnectTask8 implements Runnable {
   final HttpWriter owner;

   @Override
   public void run() {
      // A finished writer reopens the last request on the host and starts it. Otherwise a 5000
      // timeout is scheduled, the writer is marked ready and its owner resumes.
      if(HttpWriter.isFinished(this.owner)) {
         HttpWriter.setRequest(this.owner, ClientSession.hostOf(HttpWriter.getOwner(this.owner)).openRequest(HttpWriter.getScheduler(this.owner), HttpWriter.getLastRequest(this.owner)));
         HttpWriter.getRequest(this.owner).setListener(new FlushTask11(this));
         HttpWriter.getRequest(this.owner).start();
      } else {
         HttpWriter.getScheduler(this.owner).schedule(5000L, HttpWriter.getTimeoutTask(this.owner));
         HttpWriter.setReady(this.owner, true);
         HttpWriter.getOwner(this.owner).resume();
      }

   }

   ReconnectTask8(HttpWriter writer) {
      this.owner = writer;
   }

   static HttpWriter getOwner(ReconnectTask8 task) {
      return task.owner;
   }
}
