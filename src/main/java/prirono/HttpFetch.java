/*
 * Receives a stream of HTTP requests aimed at the route's "/write" path and exposes their bodies
 * through read. handle answers FIN and empty requests at once with a fixed 200 reply, and rejects
 * a second body while one is still being read. Any other request becomes the sink, and a transfer
 * is started for it from the owner's buffer. read drains the data copied at construction first and
 * then the sink; finishBody answers the request once the sink ends or the expected length arrives.
 * onReady and every incoming request re-arm a 30-second timeout.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;

public final class HttpFetch extends ListenerRegistry implements ValueLookup {
   private ProtocolHandshake transfer;
   private long bytesRead;
   private long expectedLength;
   final DualChannelTransport owner;
   private AbstractHttpResponse response = null;
   private ByteChannel sink = null;
   private final Runnable timeoutTask = new TimeoutTask(this);
   private final Runnable transferDone = new StateStepper(this);
   private final ConnectionContext source;
   private final HttpRoute writeTarget;
   /**
    * Reused as the reply to every request: status 200, HTTP/1.1, no-cache and an empty body.
    */
   private final HttpResponse requestTemplate;
   private final ByteSource limitBuffer;


   public HttpFetch(DualChannelTransport owner, Connection2 scheduler, ConnectionContext source, HttpRoute route, ByteSource initialData) {
      super(scheduler);
      this.owner = owner;
      this.source = source;
      this.writeTarget = new HttpRoute(route.node, route.path + "/write", route.host, route.nodelayMode);
      this.requestTemplate = new HttpResponse();
      this.requestTemplate.setStatus(200);
      this.requestTemplate.setProtocol("HTTP/1.1");
      this.requestTemplate.setHeader("Cache-Control", "no-cache");
      this.requestTemplate.setBody((ByteStream)OctoBuffer.EMPTY);
      // Copied into a new buffer sized by initialData.remaining(); with no initial data, read goes
      // straight to the sink.
      if(initialData != null) {
         OctoBuffer copy = new OctoBuffer(initialData.remaining());
         copy.appendAll(initialData);
         this.limitBuffer = copy;
      } else {
         this.limitBuffer = OctoBuffer.EMPTY;
      }

   }

   /**
    * Rebinds the owner's read callback to the current body; does nothing between bodies.
    */
   public void resume() {
      if(this.sink != null) {
         this.bind(this.sink, this.owner.readCallback);
      }

   }

   @Override
   protected void onReady() {
      this.addTask(this.writeTarget.newRequestWithListener(this.source, this));
      // Posts the timeout and also attaches a wrapped handle to it.
      this.scheduler.postDelayed(30000L, this.timeoutTask);
      this.attach(this.scheduler.wrap(this.timeoutTask));
   }

   static void setExpectedLength(HttpFetch fetch, long length) {
      fetch.expectedLength = length;
   }

   static void sendPacket(HttpFetch fetch, SslChannel channel) {
      fetch.addChild(channel);
   }

   @Override
   public void handle(AbstractHttpResponse incoming) {
      // Every request pushes the timeout back another 30 seconds.
      this.scheduler.postDelayed(30000L, this.timeoutTask);
      // A FIN path ends the exchange: the request is answered, then the owner's sender is
      // restarted.
      if(incoming.getConnection().getPath().contains("FIN")) {
         incoming.respond(this.requestTemplate);
         DualChannelTransport.restartSender(this.owner);
      } else if(incoming.getConnection().getContentLength() == 0L) {
         incoming.respond(this.requestTemplate);
      } else if(this.sink != null) {
         Log2.log((Object)(this + "{%]Gar\n" + "{%]N8k" + (this.response != null?this.response.getRequestPath():null) + "{%]d65" + incoming.getRequestPath()), 10, "{%]kIw");
         this.applyStatus(40104);
      } else {
         this.response = incoming;
         this.bytesRead = 0L;
         // expectedLength comes from the Content-Length, and read finishes the body once that many
         // bytes have arrived.
         this.expectedLength = this.response.getConnection().getContentLength();
         this.sink = this.response.getContext();
         this.addTask(this.sink);
         this.transfer = DualChannelTransport.getBuffer(this.owner).create(this.sink, this.expectedLength);
         this.attach(this.transfer);
         this.transfer.enqueue(this.transferDone);
         this.transfer.start();
      }

   }

   public void pause() {
      if(this.sink != null) {
         this.unbind(this.sink, this.owner.readCallback);
      }

   }

   /**
    * Detaches the sink and clears it, which is what lets handle accept the next body, and only
    * then sends the 200 reply.
    */
   private void finishBody() {
      this.addChild(this.sink);
      this.unbind(this.sink, null);
      this.sink = null;
      this.response.respond(this.requestTemplate);
   }

   public int read(OctoBuffer target, int max) {
      int result = 0;
      if(max > 0) {
         // Any positive request sets the owner's readRequested flag.
         this.owner.readRequested = true;
      }

      // Data handed over at construction is delivered before anything from the sink.
      if(!this.limitBuffer.isEmpty()) {
         result = target.appendN(this.limitBuffer, max);
      } else if(this.isFinished()) {
         // Returns -1 once the fetch is finished and the initial data is drained; the result stays
         // 0 while no body is being received.
         result = -1;
      } else if(this.sink != null) {
         int count = this.sink.read(target, max);
         // A negative count means the sink has ended, so the body is completed and 0 is returned.
         if(count < 0) {
            this.finishBody();
         } else {
            this.bytesRead += (long)count;
            // With expectedLength 100, reads of 60 and then 40 reach 100 and finish the body on
            // the second read; a length of 0 or less waits for the sink to end.
            if(this.expectedLength > 0L && this.bytesRead == this.expectedLength) {
               this.finishBody();
            }

            result = count;
         }
      }

      return result;
   }

   static void completeBody(HttpFetch fetch) {
      fetch.finishBody();
   }

   public boolean hasData() {
      return !this.limitBuffer.isEmpty();
   }

   static boolean checkStatus(HttpFetch fetch, int code) {
      return fetch.applyStatus(code);
   }

   /**
    * Given a length (a long) rather than a code: the body is expected to have that many bytes, as
    * with setExpectedLength.
    */
   static void checkStatus(HttpFetch fetch, long length) {
      fetch.expectedLength = length;
   }

   @Override
   public int lookupIndex(String code) {
      // Always -1, whatever the code.
      return -1;
   }

   static DualChannelTransport getOwner(HttpFetch fetch) {
      return fetch.owner;
   }

   static ByteChannel getSink(HttpFetch fetch) {
      return fetch.sink;
   }

   static ProtocolHandshake getTransfer(HttpFetch fetch) {
      return fetch.transfer;
   }

   static void dispatch(HttpFetch fetch, ByteChannel channel, Callback2 callback) {
      fetch.bind(channel, callback);
   }

   @Override
   public String toString() {
      return "{%]Lv7" + this.owner.responseRoute() + "{%]3bL" + this.owner.requestRoute();
   }
}
