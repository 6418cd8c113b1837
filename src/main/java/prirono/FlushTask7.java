/*
 * Resumes a paused throttled stream. It clears the paused flag and, if a listener is stored, adds
 * it back to the wrapped delegate; it does nothing when the stream is not paused.
 */
package prirono;

public class FlushTask7 implements Runnable {

    final ThrottledStream channel;

    FlushTask7(ThrottledStream channel) {
        this.channel = channel;
    }

    @Override
    public void run() {
        if (ThrottledStream.isPaused(channel)) {
            ThrottledStream.setPaused(channel, false);
            if (ThrottledStream.getListener(channel) != null) {
                channel.delegate.addListener(ThrottledStream.getListener(channel));
            }
        }
    }
}
