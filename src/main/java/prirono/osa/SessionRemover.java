/*
 * Runnable that, when run, logs and deletes the entry for one session id from a SocketConnection's
 * session map, which it reaches through SocketConnection's static accessors.
 */
package prirono.osa;

public class SessionRemover implements Runnable {
	
	final SocketConnection connection;

	private final String sessionId;


	SessionRemover(SocketConnection socketConnection, String sessionId) {
		this.connection = socketConnection;
		this.sessionId = sessionId;
	}

	@Override
	public void run() {
		SocketConnection.getLog(connection).log("Removing session " + sessionId + " from socket connection dict. ");
		SocketConnection.getSessions(connection).remove(sessionId);
	}

}
