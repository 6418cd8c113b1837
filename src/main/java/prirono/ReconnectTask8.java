/*
 * Resumes a writer. If the writer is finished, its last request is resent through the owner's host
 * on its connection, with a FlushTask11 queued before the new request starts. Otherwise the
 * writer's timeout task is scheduled after 5000, the writer is marked ready and its owner resumes.
 */
package prirono;

public class ReconnectTask8 implements Runnable {
   final HttpWriter owner;

   @Override
   public void run() {
      if(HttpWriter.isFinished(this.owner)) {
         HttpWriter.setRequest(this.owner, ClientSession.hostOf(HttpWriter.ownerOf(this.owner)).send(HttpWriter.connectionOf(this.owner), HttpWriter.lastRequestOf(this.owner)));
         HttpWriter.requestOf(this.owner).enqueue(new FlushTask11(this));
         HttpWriter.requestOf(this.owner).start();
      } else {
         HttpWriter.connectionOf(this.owner).scheduleTask(5000L, HttpWriter.timeoutTaskOf(this.owner));
         HttpWriter.setReady(this.owner, true);
         HttpWriter.ownerOf(this.owner).resume();
      }

   }

   ReconnectTask8(HttpWriter writer) {
      this.owner = writer;
   }

   static HttpWriter getOwner(ReconnectTask8 task) {
      return task.owner;
   }
}
