/*
 * Runnable that creates and starts an InfoRequest with an empty body for an HTTP poll connection
 * and registers it on that connection. It then queues a ReadyNotifier on the request. A buffer
 * failure is logged and fails the connection with status 40025.
 */
package prirono;

public class ConnectTask implements Runnable {
   final HttpPollConnection connection;

   @Override
   public void run() {
      try {
         InfoRequest request = new InfoRequest(this.connection, prirono.util.ByteSource.EMPTY, 0, false);
         request.start();
         HttpPollConnection.setInfoRequest(this.connection, request);
         request.enqueue(new ReadyNotifier(this, request));
      } catch (prirono.util.BufferException2 e) {
         Log2.log((Object)e.getMessage(), 5, "{%]Rt/");
         HttpPollConnection.fail(this.connection, 40025);
      }

   }

   static HttpPollConnection getConnection(ConnectTask task) {
      return task.connection;
   }

   ConnectTask(HttpPollConnection connection) {
      this.connection = connection;
   }
}
