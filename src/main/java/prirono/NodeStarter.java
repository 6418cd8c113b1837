/*
 * Task that, when executed, resolves the node URLs through the owner's connection and hands the
 * result, the listeners and done to an AddressCollector.
 */
package prirono;

import prirono.collection.util.CircularBuffer;

public class NodeStarter implements TaskExecutor {
   final HttpLogSender owner;
   private final Url[] nodes;
   private final CircularBuffer listeners;


   @Override
   public void execute(Runnable done) {
      AddressResolver resolver = new AddressResolver(HttpLogSender.getConnection(this.owner), this.nodes);
      // The resolver is given 60000 before it starts; done is passed to the collector rather than
      // called here.
      resolver.scheduleAfter(60000);
      resolver.start();
      resolver.enqueue(new AddressCollector(this, resolver, this.nodes, this.listeners, done));
   }

   NodeStarter(HttpLogSender owner, Url[] nodes, CircularBuffer listeners) {
      this.owner = owner;
      this.nodes = nodes;
      this.listeners = listeners;
   }
}
