package prirono;

/**
 * A stream's traffic as StatusLogger logs it: the bytes sent and the bytes received so far.
 */
public class StreamMonitor {
	private long sendState;
	private long receiveState;

	static long getSendState(StreamMonitor monitor) {
		return monitor.sendState;
	}

	static long getReceiveState(StreamMonitor monitor) {
		return monitor.receiveState;
	}
}
