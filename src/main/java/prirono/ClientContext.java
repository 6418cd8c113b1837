package prirono;

import prirono.util.ByteUtils;
import prirono.util.LongCounter;
import prirono.util.SyncFlag;

/**
 * What a LogInstance shares with its sinks: the three outputs (console, file, server) with a switch
 * for each, the log mask, the formatters, and the name and id that the log files and the server
 * get. Each output starts as a NoOpListener until a real sink is set.
 */
public final class ClientContext {
	private static final long START_TIME = System.currentTimeMillis();

	/** Whether the console sink gets packets. */
	public final SyncFlag getSendQueue = new SyncFlag(false);

	/** Whether the file sink gets packets. */
	public final SyncFlag getRecvQueue = new SyncFlag(false);

	/** Whether the server sink gets packets. */
	public final SyncFlag ackChannel = new SyncFlag(false);

	/** The log mask. */
	public final LongCounter clock = new LongCounter(0L);

	/** The program name, which the log files and the server are given. */
	public String getName2 = null;

	private final long uniqueId = ByteUtils.random.nextInt() & 0x7fffffff;
	private final EventHandler consoleFormat = new LogFormatter3();
	private final EventHandler fileFormat = new TextLogFormatter();
	private final Output console = new Output();
	private final Output file = new Output();
	private final Output server = new Output();

	/**
	 * One of the log's outputs. It passes each call to the sink set last: write to onEvent, flush
	 * to onStart, close to onStop, and onMaskChanged to onClose.
	 */
	public static final class Output {
		private ConnectionListener2 sink = new NoOpListener();

		synchronized void set(ConnectionListener2 sink) {
			this.sink = sink;
		}

		private synchronized ConnectionListener2 sink() {
			return this.sink;
		}

		public void write(Packet packet) {
			sink().onEvent(packet);
		}

		public void flush() {
			sink().onStart();
		}

		public void close() {
			sink().onStop();
		}

		public void onMaskChanged() {
			sink().onClose();
		}
	}

	/** When this process loaded the log (ms since 1970). */
	public static long startTime() {
		return START_TIME;
	}

	/** Told apart from other runs by this number, for example in log file names. */
	public long getUniqueId() {
		return this.uniqueId;
	}

	public String getName() {
		return this.getName2;
	}

	/** Log uploads take the configured route. */
	public ConnectOptions getRoute() {
		return ConnectOptions.DEFAULT;
	}

	/** Formats for the console. */
	public EventHandler clock() {
		return this.consoleFormat;
	}

	/** Formats for the log file. */
	public EventHandler getAckPolicy() {
		return this.fileFormat;
	}

	public Output getSendQueue() {
		return this.console;
	}

	public Output getRecvPolicy() {
		return this.file;
	}

	public Output getRecvQueue() {
		return this.server;
	}

	public void setConsoleSink(ConnectionListener2 sink) {
		this.console.set(sink);
	}

	public void setFileSink(ConnectionListener2 sink) {
		this.file.set(sink);
	}

	/** The server sink; a sender with no server to send to puts a NoOpListener in its place. */
	public void setServerSink(ConnectionListener2 sink) {
		this.server.set(sink);
	}
}
