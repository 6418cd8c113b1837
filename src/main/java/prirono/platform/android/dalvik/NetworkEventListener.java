package prirono.platform.android.dalvik;

/**
 * Told of each change of the network state.
 */
public interface NetworkEventListener
{
    public void newStatus(NetworkStatus status);
}
