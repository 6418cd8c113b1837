/*
 * Runnable that moves an HTTP fetch one step on from its transfer state. A failed transfer is
 * logged and checked by its status. A transfer ready to send has its packet written, its sink shut
 * down, and the owner's sender restarted. A complete one finishes the body; otherwise the result
 * is checked and the sink is dispatched to the owner's read callback, when one is set.
 */
package prirono;

public class StateStepper implements Runnable {
   final HttpFetch fetch;

   StateStepper(HttpFetch fetch) {
      this.fetch = fetch;
   }

   @Override
   public void run() {
      if(!HttpFetch.getTransfer(this.fetch).isOk()) {
         Log2.log((Object)("{%]r+V" + HttpFetch.getTransfer(this.fetch).describe()), 10, "{%]kIw");
         HttpFetch.checkStatus(this.fetch, HttpFetch.getTransfer(this.fetch).getStatus());
      } else {
         if(HttpFetch.getTransfer(this.fetch).canSend()) {
            HttpFetch.sendPacket(this.fetch, HttpFetch.getSink(this.fetch));
            HttpFetch.getSink(this.fetch).shutdown();
            DualChannelTransport.restartSender(HttpFetch.getOwner(this.fetch));
         } else {
            if(HttpFetch.getTransfer(this.fetch).isComplete()) {
               HttpFetch.completeBody(this.fetch);
            } else {
               HttpFetch.checkStatus(this.fetch, HttpFetch.getTransfer(this.fetch).getResult());
               if(HttpFetch.getOwner(this.fetch).readCallback != null) {
                  HttpFetch.dispatch(this.fetch, HttpFetch.getSink(this.fetch), HttpFetch.getOwner(this.fetch).readCallback);
               }
            }
         }

      }
   }
}
