/*
 * ObjectSink that takes a TaskQueue2 and attaches it to its StreamSession3. It then queues on it
 * an ExpiryTask2 for the stored sequence, registered with the session's waiters.
 */
package prirono;

public class ResponseConsumer implements ObjectSink {

    final StreamSession3 owner;
    private final long sequence;

    ResponseConsumer(StreamSession3 nodeChannelEventHandler, long sequence) {
        this.owner = nodeChannelEventHandler;
        this.sequence = sequence;
    }

    static StreamSession3 getOwner(ResponseConsumer responseConsumer) {
        return responseConsumer.owner;
    }

    @Override
    public void accept(Object obj) {
        TaskQueue2 task = (TaskQueue2) obj;
        StreamSession3.attach(this.owner, task);
        Runnable streamTask = new ExpiryTask2(this, this.sequence, task);
        task.enqueue(StreamSession3.waitersOf(this.owner).registerWrapped(streamTask));
        // Runs the expiry task once right away, in addition to its queued run.
        streamTask.run();
    }
}
