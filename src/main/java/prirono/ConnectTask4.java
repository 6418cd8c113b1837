/*
 * Runs after a connection attempt. On failure it logs the request and its status and fails the
 * HttpPollConnection with that status. On success it marks the owner ready and calls
 * onCallbackChanged.
 */
package prirono;

public class ConnectTask4 implements Runnable
{
 public void run()
 {
  if (!connection.isConnected())
  {
   Log2.log((Object)("{%]THg"+owner+"{%]KIN"+connection+"{%]35G"+StatusCodes.describeStatus(connection)),10,"{%]Rt/");
   HttpPollConnection.fail(owner,connection.getStatus());
  }
  else
  {
   owner.ready = true;
   owner.onCallbackChanged();
  }
 }

 ConnectTask4(HttpPollConnection owner,InfoRequest connection)
 {
  this.owner = owner;
  this.connection = connection;
 }

 final HttpPollConnection owner;
 private final InfoRequest connection;
}
