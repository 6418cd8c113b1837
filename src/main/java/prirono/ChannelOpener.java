/*
 * Runnable that asks the factory for a response handler built from the stored context and options.
 * It then gives that handler a ResponseTask, which carries this opener, the new handler, the
 * target context and the caller's handler, so the reply reaches the caller.
 */
package prirono;

public class ChannelOpener implements Runnable {
   private final ProtocolFactory factory;
   private final ConnectionContext context;
   private final ConnectOptions options;
   private final ConnectionContext target;
   private final ResponseHandler handler;

   ChannelOpener(ProtocolFactory factory, ConnectionContext context, ConnectOptions options, ConnectionContext target, ResponseHandler handler) {
      this.factory = factory;
      this.context = context;
      this.options = options;
      this.target = target;
      this.handler = handler;
   }

   @Override
   public void run() {
      ResponseHandler inner = this.factory.createTask(this.context, this.options);
      inner.handleResponse(new ResponseTask(this, inner, this.target, this.handler));
   }
}
