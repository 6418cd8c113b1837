package prirono;

/**
 * A connection's timing model: a fixed delay (offset) with its spread (step), plus scale, the time
 * for 2^32 bytes. Subclasses fit the model from the samples given to update.
 */
public abstract class Timeline {
    /** Fixed delay of a request, in ms. */
    int offset;
    /** Spread of the delay, in ms. */
    int step;
    /** Time per 2^32 bytes, in ms. */
    int scale;
    /** Time of the last start. */
    int base;
    /** Time past base that the model still counts as busy. */
    int current;
    /** Start time and byte count of the line in use. */
    int baseTime;
    int bytesSinceTick;

    protected abstract void update(int sendTime, int size, int receiveTime);

    protected abstract void reset(int now);

    protected abstract void restart(int scale);

    protected abstract boolean isStartup(int extra);

    protected abstract boolean isEmpty();

    protected abstract double[] getCurve(double count);

    /** Records one answered request: sent at sendTime, size bytes, answered at receiveTime. */
    public final void record(int sendTime, int size, int receiveTime) {
        update(sendTime, size, receiveTime);
    }

    final void start(int now) {
        reset(now);
    }

    final void setScale(int scale) {
        restart(scale);
    }

    final boolean isStable(int pending) {
        return isStartup(pending);
    }

    final boolean isComplete() {
        return !isEmpty();
    }

    final double[] getSamples(double count) {
        return getCurve(count);
    }

    public final int getScale() {
        return scale;
    }

    /** The time until which the model counts the connection as busy. */
    final int offsetValue() {
        return base + current;
    }

    /** The time that size bytes take, e.g. scale 2^31 and 1000 bytes give 500. */
    final int valueAt(int size) {
        return (int)((long)scale * size >>> 32);
    }

    /** How many requests of the given size fill the delay and its spread, at least one. */
    final int estimate(int size) {
        return 1 + (offset + step) / Math.max(1, valueAt(size));
    }

    /** Bytes per second that one request of the given size gets. */
    final int score(int size) {
        return (int)(size * 1000L / Math.max(1, offset + valueAt(size)));
    }
}
