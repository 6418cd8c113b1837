package prirono;

/**
 * Receives the blocks a StreamSplitter hands to one split: each block sent on the split waits for
 * its ack, which hands it back as answered. The split's close fails this task with its code.
 */
public final class StreamReceiveTask extends BufferNode {
    final MuxSession session;

    StreamReceiveTask(MuxSession session) {
        super(session.endpoint.peer);
        this.session = session;
    }

    @Override
    protected void onReady() {
        session.listener = this;
        // Joins the splitter as a child, or fails with 40125 when it takes no more.
        getQueue();
    }

    @Override
    protected void onSend(QueuedItem box) {
        ((DataBlock)box).addWaiter(this);
    }

    public final boolean isReady() {
        return isActive();
    }

    /** The ack for block has come. */
    final void resumeWith(DataBlock block) {
        offer(block);
    }

    /** The split closed with code. */
    final void resume(int code) {
        if (session.listener == this) {
            session.listener = null;
        }
        applyStatus(code);
    }

    /** The split's output has drained, so sending may go on. */
    final void onDrained() {
        onRetry();
    }

    @Override
    public String toString() {
        return "Receive " + session;
    }
}
