package prirono;

import prirono.util.OctoBuffer;
import prirono.util.xml.XmlNode;

/**
 * Carries XML messages over a socket, one message per line: lines read from the socket (by
 * XmlLineReader) go to the writer set with setWriter, and the messages it is given go out on the
 * socket. A broken stream or message ends it.
 */
public final class ConnectionHandler3 extends Service2 implements XmlConsumer {
	final Session3 socket;
	private final OctoBuffer buffer;
	private final String logTag;
	private CloseableSink sink;

	public ConnectionHandler3(final Connection2 executor, final OctoBuffer buffer, final Session3 socket, final String logTag) {
		super(executor);
		this.buffer = buffer;
		this.socket = socket;
		this.logTag = logTag;
	}

	/**
	 * Sets where the messages read from the socket go; must be set before start.
	 */
	public void setWriter(final CloseableSink sink) {
		this.sink = sink;
	}

	@Override
	protected void onStart() {
		// The socket ends with this handler.
		dispatch(this.socket);
		this.socket.setReadyHandler(new XmlLineReader(this));
	}

	/**
	 * Sends one message as a line. Nothing is sent once this has ended.
	 */
	@Override
	public void accept(final XmlNode node) {
		if (isFinished()) {
			return;
		}
		OctoBuffer out = new OctoBuffer();
		node.writeToStream(out);
		out.advance('\n');
		(new StreamSession2(this.socket, out)).start();
	}

	/**
	 * Whether a line read is logged; message logging is off.
	 */
	boolean shouldLog(final String line, final XmlNode node) {
		return false;
	}

	static OctoBuffer getBuffer(final ConnectionHandler3 handler) {
		return handler.buffer;
	}

	static String getLogTag(final ConnectionHandler3 handler) {
		return handler.logTag;
	}

	static CloseableSink getSink(final ConnectionHandler3 handler) {
		return handler.sink;
	}

	static void fail(final ConnectionHandler3 handler, final int code) {
		handler.applyStatus(code);
	}
}
