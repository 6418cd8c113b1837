/*
 * Runs after a ReadLoop's read task completes and picks the next step through ReadLoop's static
 * accessors. A failed read stores the failure status. A final or empty read copies the state flags
 * to the owner and closes it. Any other outcome reads the remaining body through a BoundedStream
 * of the read task's length on the active handler.
 */
package prirono;

public class ConnectionStepTask implements Runnable {
	ConnectionStepTask(ReadLoop loop) {
		this.connection = loop;
	}

	final ReadLoop connection;

	public void run() {
		if (!ReadLoop.getReadTask(connection).isConnected()) {
			Log2.log((Object) new StringBuilder("{%]r+V").append(ReadLoop.getReadTask(connection).getStatusText()).toString(), 10,
					"{%]kIw");
			ReadLoop.setFailure(connection, ReadLoop.getReadTask(connection).getStatus());
		} else if (ReadLoop.getReadTask(connection).isFinal()) {
			ReadLoop.getOwner(connection).setFlags(ReadLoop.getState(connection));
			ReadLoop.getOwner(connection).close();
			// Only the final case also flushes the current task's sender after closing.
			ClientSession.flushSender(ReadLoop.getCurrentTask(connection));
		} else if (ReadLoop.getReadTask(connection).isEmpty()) {
			ReadLoop.getOwner(connection).setFlags(ReadLoop.getState(connection));
			ReadLoop.getOwner(connection).close();
		} else {
			// The rest of the data is read through a bounded stream
			ReadLoop.setCurrentTask(connection,
					new BoundedStream(ReadLoop.getSource(connection), ReadLoop.getOwner(connection),
							ReadLoop.getReadTask(connection).getLength()));
			ReadLoop.getActiveHandler(connection).enqueue(ReadLoop.getCallback(connection));
			ReadLoop.setChannel(connection, (SslChannel) ReadLoop.getActiveHandler(connection));
			ReadLoop.getActiveHandler(connection).start();

			if (ReadLoop.getCurrentTask(connection).readCallback != null) {
				ReadLoop.getActiveHandler(connection).setReadyHandler(ReadLoop.getCurrentTask(connection).readCallback);
			}
		}
	}
}
