package prirono;

/**
 * A status source that can be shut down.
 */
public interface DataSource extends StatusReport, Finishable {
    @Override
    public void shutdown();
}
