/*
 * Continues a transfer after a source session connects. run proceeds only while the target is
 * still pending and the source status is 40001; it then takes the source's result as the
 * connection and starts this task. onReady reads a response from that connection, first sending an
 * HTTP CONNECT for the host when the route has a proxy. onStop hands the connection to the target
 * on status 40001, or else closes it and fails the target with the status.
 */
package prirono;

import prirono.util.OctoBuffer;

public final
      class ProxyConnectTask
      extends
      AbstractTimedTask
      implements
      Runnable
{
   final TransferSession source;

   final String host;

   final ConnectOptions route;

   final TransferSession target;

   final OctoBuffer buffer;

   /**
    * Set by run from the source's result; it stays null when run stops early, and then onStop does
    * nothing.
    */
   Session3 connection;

   @Override
   public
   void run()
   {
      if (target.context.system.socketSettings.logEnabled)
      {
         Log2.log((Object) ("{%]LPj" + host + "{%]bQu" + StatusCodes.describeStatus(source) +
               "{%]qJR" + StatusCodes.describeStatus(target)),20,"{%]ZSx");
      }
      if (!target.isPending())
      {
         // The target no longer waits, so only the source is released.
         source.refresh();
      }
      else
      {
         int code = source.getStatus();
         if (code != 40001)
         {
            // The failure is passed on to the target.
            target.fail(code);
         }
         else
         {
            connection = source.getResultNow();
            start();
         }
      }
   }

   @Override
   protected
   void onReady()
   {
      SessionTask3 dataResponse = new SessionTask3(
            connection,
            false,
            false,
            true,
            4096
      );
      // ResponseCheckTask is given the response reader, so it can inspect the read once it
      // completes.
      ResponseCheckTask myTask = new ResponseCheckTask(this, dataResponse);
      if (route.proxy != null)
      {
         // Send an HTTP CONNECT request before reading the response
         HttpRequestHeader get = new HttpRequestHeader();
         get.setMethod("CONNECT");
         get.setPath(host);
         get.setHost(host);
         HttpFetcher writeConnect = new HttpFetcher(connection, get, route);
         Runnable connectTask = new TunnelTask(this, writeConnect, dataResponse, myTask);
         startWithCallback(writeConnect, connectTask);
      }
      else
      {
         startWithCallback(dataResponse, myTask);
      }
   }

   ProxyConnectTask(TransferSession source,String addr,ConnectOptions route,OctoBuffer buf,TransferSession target)
   {
      super(target.getConfig());
      this.source = source;
      this.host = addr;
      this.route = route;
      this.target = target;
      this.buffer = buf;
      // The source is shut down when this ends; this fails when the target does.
      submit(source);
      enqueue((SslChannel)target);
   }

   @Override
   protected
   void onStop()
   {
      if (connection != null)
      {
         // Once a connection exists, it is either handed to the target on 40001 or closed before
         // the target is failed, so it is not left open.
         if (status == 40001)
         {
            target.handleResult(connection);
         }
         else
         {
            connection.close();
            target.fail(status);
         }
      }
   }

   /**
    * Static bridges to the protected wrapCallback, startWithCallback and applyStatus for other
    * classes in the package.
    */
   static
   Runnable wrapWith(ProxyConnectTask neck,DuplexLink connectTask,Runnable followUp)
   {
      return neck.wrapCallback(connectTask, followUp);
   }

   static
   void runWith(ProxyConnectTask tunnelTask,DuplexLink sessionTask,Runnable onResultTask)
   {
      tunnelTask.startWithCallback(sessionTask, onResultTask);
   }

   static
   boolean checkStatus(ProxyConnectTask proxyConnectTask,int status)
   {
      return proxyConnectTask.applyStatus(status);
   }
}
