package prirono;

/**
 * Where a stream's packets go, and the timers and values it keeps for the stream.
 */
public interface PacketSink {
	void handlePeer(TrackedPeer packet);

	/** Sets timer slot step to fire relativeDeadline ms from now (0 clears it). */
	void setProgress(int step, int relativeDeadline);

	Object get(int keyCode, Object context);

	long currentTime();
}
