package prirono;

/**
 * The sending and receiving queues of one reliable stream: pieces are offered for sending and
 * polled when received.
 */
public interface StreamControl {
	boolean offer(PacketData piece);

	PacketData poll();

	/** The largest payload one piece may carry. */
	int getCapacity();

	/** Sends what is queued. */
	void flush();

	/** Drops what is queued. */
	void clear();

	/** Resumes writing after a pause. */
	void continueWrite();

	void compact();

	void setTimeout(long timeoutAt);

	void setFilter(TrackedPeer filter);

	void setSink(PacketSink sink);

	void setMode(int mode);

	Object control(int cmd, Object value);

	/** The send queue is busy. */
	boolean isActive();

	boolean isReady();

	boolean isEmpty();

	int size();
}
