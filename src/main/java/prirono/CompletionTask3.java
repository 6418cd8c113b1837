/*
 * Runs after a connection attempt. If the connection is up, it logs, marks the HTTP session's
 * headers sent, writes any pending output and signals the callback change. If not, it logs the
 * status and passes it to checkOpen.
 */
package prirono;

public class CompletionTask3 implements Runnable
{

	@Override
	public void run() {
		if (connection.isConnected()) 
		{
			Log2.log((Object) ("{%]APR\n" + HttpStreamSession.describe(owner) + "\n{%]FE9" + owner.requestRoute()), 15, "{%]R0P");
			HttpStreamSession.setHeadersSent(owner, true);
			if (owner.pendingOutput != null)
				HttpStreamSession.getConnection(owner).write(owner.pendingOutput);
			owner.onCallbackChanged();
		} 
		else 
		{
			Log2.log((Object) ("{%]THg" + owner + "{%]KIN" + connection + "{%]35G"
					+ StatusCodes.describeStatus(connection)), 10, "{%]R0P");
			HttpStreamSession.checkOpen(owner,connection.getStatus());
		}
	}
	
	CompletionTask3(HttpStreamSession httpStreamSession, StreamSession2 streamSession2) {
		this.owner = httpStreamSession;
		this.connection = streamSession2;
	}
	
	final HttpStreamSession owner;
	private final StreamSession2 connection;
}
