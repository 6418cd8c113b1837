package prirono;

/**
 * Listener that ignores every event, for places that require one.
 */
public final class NoOpListener implements ConnectionListener2
{
    @Override
    public void onClose()
    {
        // No op
    }

    @Override
    public void onStop()
    {
        // No op
    }

    @Override
    public void onStart()
    {
        // No op
    }

    @Override
    public void onEvent(final Packet statusReport0)
    {
        // No op
    }
}
