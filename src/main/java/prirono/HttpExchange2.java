/*
 * Handles one HTTP request on a server connection and shapes the response to it. The body length
 * comes from the request headers at construction. onData stores the connection and hands the
 * exchange to the request listener, which reads the body through getContext or sendBody and writes
 * the response. writeResponseHeaders fixes the protocol version, the Connection header and the
 * body defaults, then drops the request, so it works once per exchange. Output is drained by
 * stop() as a write listener; after flushResponse, stop() either hands a persistent connection
 * back to the router or closes it.
 */
package prirono;

import prirono.util.ByteSource;
import prirono.util.ByteStream;
import prirono.util.OctoBuffer;
import prirono.util.PropertyDump;
import prirono.util.Utf8TextBuilder;

public final class HttpExchange2 extends AbstractHttpResponse implements ReadyCheck, Stoppable {
   private HttpRequestHeader message;
   private boolean expectHandled;
   private boolean closing;
   private TypedListenerBase writer;
   private MessageHandler handler;
   /**
    * Request body bytes still to come: the Content-Length clamped at zero (so -1 becomes 0), or
    * Long.MAX_VALUE when Transfer-Encoding is present and the length is unknown.
    */
   long remaining;
   /** When the exchange was taken up, on the executor's clock. */
   long timeout;
   private boolean keepAlive;
   private final HttpRouter dispatcher;
   final Connection2 pool;
   Session3 connection2;
   private final RequestListener factory;

   /**
    * Matches the response version to the request. An HTTP/1.0 request gets an HTTP/1.0 reply that
    * must name keep-alive explicitly. For any other request an HTTP/1.0 response is raised to
    * HTTP/1.1, where persistence is the default, so only a closing connection needs Connection:
    * close.
    */
   private void normalizeVersion(HttpResponse response) {
      if(this.message.onStart().equals("HTTP/1.0") && response.getProtocol().startsWith("HTTP/")) {
         response.setProtocol("HTTP/1.0");
         if(this.keepAlive) {
            addConnectionHeader(response, "keep-alive");
         }
      } else {
         if(response.getProtocol().equals("HTTP/1.0")) {
            response.setProtocol("HTTP/1.1");
         }

         if(!this.keepAlive) {
            addConnectionHeader(response, "close");
         }
      }

   }

   @Override
   public void sendBody(int length, MessageHandler body) {
      // With no buffered body and nothing left to read, the body is empty, so the buffered branch
      // below runs at once with EMPTY.
      if(!this.message.hasBody() && this.remaining == 0L) {
         this.message.setBody((ByteStream)ByteStream.EMPTY);
      }

      if(this.message.hasBody()) {
         // handler is set only while a body handler runs. Passing that same handler again from
         // inside it would recurse, so the request is answered with 500 instead.
         if(body == this.handler) {
            Log2.log((Object)"{%]AWG", 5, "{%]/rw");
            this.sendStatus(500);
         } else {
            this.handler = body;
            body.handle(this);
            this.handler = null;
         }

      } else {
         if(this.writer != null) {
            Log2.log((Object)"{%]+no", 5, "{%]/rw");
         }

         int code;
         OctoBuffer buffer;
         int size;
         // Unknown length: a growable buffer, with size set to length with its low bit on, e.g.
         // 1000 gives 1001 and 0 gives 1.
         if(this.remaining == Long.MAX_VALUE) {
            buffer = new OctoBuffer();
            size = length | 1;
            code = 40103;
         } else {
            // A declared length above the caller's limit is refused with 413 before anything is
            // read, e.g. 5000 remaining against a length of 4096.
            if(this.remaining > (long)length) {
               this.sendStatus(413);
               return;
            }

            size = (int)this.remaining;
            buffer = new OctoBuffer(size);
            code = 40001;
         }

         this.handleExpectContinue();
         if(!this.isFinished()) {
            // The body is pulled through a pipeline registered with the pool. The flow controller
            // fills buffer up to size, and SendCompletion gets the result together with the code
            // chosen above and the original handler.
            SendPipeline pipe = new SendPipeline(this.connection2, true, 30000, true);
            pipe.attachRequest(this.message);
            this.pool.register((TaskQueue2)pipe);
            FlowController flow = new FlowController(pipe, buffer, size, size);
            flow.start();
            // The time allowance grows with size: at least 10000, and 1000000 bytes give 20000.
            flow.scheduleAfter(Math.max(10000, size / 50));
            flow.enqueue(new SendCompletion(this, pipe, flow, code, buffer, body));
         }

      }
   }

   /**
    * Runs at most once per exchange, and only before the response is finished. For 100-continue
    * the interim status line is queued on the header output and written when the connection
    * allows; any other expectation is answered with 417.
    */
   private void handleExpectContinue() {
      if(!this.expectHandled && this.message.hasHeader("Expect") && !this.isFinished()) {
         this.expectHandled = true;
         String expect = this.message.getHeader("Expect").trim();
         if(expect.equalsIgnoreCase("100-continue")) {
            this.headers.write(continueResponse);
            this.connection2.addWriteListener(this);
         } else {
            this.sendStatusLine(417, "We don\'t understand Expect: " + expect);
         }

      }
   }

   @Override
   public void flushResponse() {
      // Marks the response done. If the connection is still up, it sets closing and registers as
      // write listener, so stop() drains the header output and then ends the connection's turn.
      if(!this.isFinished()) {
         this.markFinished();
      }

      if(!this.connection2.isFinished()) {
         this.closing = true;
         this.connection2.addWriteListener(this);
      }

   }

   @Override
   public void writeResponseHeaders(HttpResponse response) {
      // Needs onData to have set the connection and a request still held; a second call finds
      // message null and reaches the check.
      Checks.check(this.connection2 != null);
      if(this.message == null) {
         Checks.checkWithMessage(false, "{%]Q3P");
      }

      this.updateKeepAlive();
      int status = response.getStatusCode();
      // HEAD replies keep their headers as they are.
      if(this.message.getMethod() == "HEAD") {
         response.getStatus();
      } else if(status >= 200 && status != 204 && status != 304) {
         // Statuses of 300 and above with no content get the reason phrase plus CRLF as body,
         // labelled plain text with a UTF-8 charset when the phrase is not ASCII. Successes with a
         // negative length get 0.
         if(status >= 300 && response.getContentLength() <= 0L) {
            String statusLine = response.getReason();
            Utf8TextBuilder text = new Utf8TextBuilder();
            text.appendOrNull(statusLine).appendOrNull("\r\n");
            response.setBody((ByteStream)text.buffer);
            response.setContentType(PropertyDump.isAscii(statusLine)?"text/plain":"text/plain; charset=utf-8");
         } else if(response.getContentLength() < 0L) {
            Log2.log((Object)("{%]CNO" + response.getReason()), 5, "{%]/rw");
            response.setContentLength(0L);
         }
      } else if(response.getContentLength() >= 0L || response.execute() > 0) {
         Log2.log((Object)("{%]E4C" + response.getReason()), 5, "{%]/rw");
         this.keepAlive = false;
      }

      this.normalizeVersion(response);
      // Dropping the request ends header processing; getConnection and toString see null from here
      // on.
      this.message = null;
   }

   private void updateKeepAlive() {
      this.keepAlive = false;
      // Persistence needs a router to return the connection to, a keep-alive request, a secure
      // connection, a method other than CONNECT and no unread body.
      if(this.dispatcher != null && this.message.isKeepAlive() && this.connection2.isSecure()) {
         if(this.message.getMethod() == "CONNECT") {
            this.keepAlive = false;
         } else if(this.remaining == 0L) {
            this.keepAlive = true;
         }
      }

   }

   static HttpRequestHeader getRequest(HttpExchange2 exchange) {
      return exchange.message;
   }

   @Override
   public ByteChannel getContext() {
      this.handleExpectContinue();
      ByteChannel channel;
      // A body already read is served from memory. Otherwise a known length reads straight from
      // the connection and an unknown one goes through a SendPipeline; either source is wrapped in
      // a WindowedStream bound to this exchange.
      if(this.message.hasBody()) {
         channel = new StreamWrapper(this.pool, this.message.current(), true);
      } else {
         ByteChannel source;
         if(this.remaining < 9223372036854775807L) {
            source = this.connection2;
         } else {
            source = new SendPipeline(this.connection2, true, 30000, true);
            ((SendPipeline)source).attachRequest(this.message);
         }

         channel = new WindowedStream(this, source);
      }

      // One listener per exchange is subscribed to the connection, and every channel handed out is
      // attached to it.
      if(this.writer == null) {
         this.writer = new TypedListenerBase();
         this.writer.subscribe((TaskQueue2)this.connection2);
      }

      this.writer.attachTask(channel);
      return channel;
   }

   @Override
   public void stop() {
      // Writes the queued header output until hasMore() reports it done. A write of 0 bytes
      // returns early and leaves the exchange registered, so it is called again.
      while(!this.headers.hasMore()) {
         if(this.connection2.write((ByteSource)this.headers) == 0) {
            return;
         }
      }

      this.connection2.removeWriteListener(this);
      // Only after flushResponse. A persistent connection goes back to the router to await the
      // next request with 10000; otherwise an empty buffer is sent and the connection is closed.
      if(this.closing) {
         if(this.keepAlive) {
            this.dispatcher.dispatch(null, true, this.connection2, 10000);
         } else {
            this.connection2.send(new OctoBuffer());
            this.connection2.close();
         }
      }

   }

   HttpExchange2(HttpRouter dispatcher, HttpRequestHeader message, String protocol, String version, RequestListener factory) {
      super(protocol, version);
      this.pool = factory.getConfig();
      this.dispatcher = dispatcher;
      this.message = message;
      this.factory = factory;
      this.computeLength();
   }

   @Override
   public ResolvableNode getRequest() {
      return this.connection2.getRemoteNode();
   }

   @Override
   public HttpRequestHeader getConnection() {
      return this.message;
   }

   private void computeLength() {
      if(this.message.hasHeader("Transfer-Encoding")) {
         this.remaining = 9223372036854775807L;
      } else {
         this.remaining = Math.max(0L, this.message.getContentLength());
      }

   }

   public void resetLength() {
      this.remaining = 0L;
   }

   @Override
   public void onData(OctoBuffer buffer, Session3 connection) {
      this.connection2 = connection;
      if(connection.isOpen()) {
         this.factory.handleRequest(this);
      }

   }

   @Override
   public String toString() {
      return this.message == null?"{%]7N1" + this.connection2:"{%]4Cg" + this.message.getMethod() + "{%]akx" + this.message.getPath() + "{%]GGu" + this.connection2.getRemoteNode();
   }

   @Override
   public ResolvableNode getResponseDescriptor() {
      return this.connection2.getLocalNode();
   }

   /**
    * Puts the token ahead of any existing value, e.g. existing upgrade and token close give
    * close,upgrade.
    */
   private static void addConnectionHeader(HttpResponse response, String token) {
      String existing = response.getHeader("connection");
      response.setHeader("Connection", existing != null?token + "," + existing:token);
   }

   @Override
   public Connection2 getConfig() {
      return this.pool;
   }

   @Override
   public Session3 getConnectionQueue() {
      return this.connection2;
   }

   @Override
   public boolean isReady() {
      // Always reports not ready.
      return false;
   }

   /**
    * Interim reply written before the body is read when the client sent Expect: 100-continue.
    */
   private static final byte[] continueResponse = "HTTP/1.1 100 Continue\r\n\r\n".getBytes();
}
