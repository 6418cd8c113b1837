package prirono.platform.android.dalvik;

/**
 * Gives the current network state and tells listeners of its changes. Both calls may come from
 * any thread.
 */
public interface NetworkStatusService
{
    public NetworkStatus getNetworkStatus();

    public void addListener(NetworkEventListener listener);
}
