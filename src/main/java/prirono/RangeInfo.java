package prirono;

/**
 * The range state of a StreamSession3: the proxy configuration in force, the lowest and highest
 * sequence ids of the current range, the id at which the configuration last changed, whether the
 * range is ready and whether it is finished. A state is never changed; the session replaces it.
 */
final class RangeInfo {
    final ProxyConfig config;
    final long lowest;
    final long highest;
    final long base;
    final boolean ready;
    final boolean finished;

    RangeInfo(ProxyConfig config, long lowest, long highest, long base, boolean ready, boolean finished) {
        this.config = config;
        this.lowest = lowest;
        this.highest = highest;
        this.base = base;
        this.ready = ready;
        this.finished = finished;
    }

    @Override
    public String toString() {
        return "[" + lowest + ".." + highest + " base " + base + (ready ? " ready" : "") + (finished ? " finished" : "") + "]";
    }
}
