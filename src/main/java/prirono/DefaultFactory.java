package prirono;

public class DefaultFactory
        implements SessionFactory {
    @Override
    public DataChannel create(LogOptions i, ConnectionSettings options, Clock timeSource) {
        return new CongestionWindow(i, options, null);
    }

    DefaultFactory() {}
}
