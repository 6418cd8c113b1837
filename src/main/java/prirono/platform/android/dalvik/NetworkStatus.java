package prirono.platform.android.dalvik;

/**
 * One snapshot of the device's network state, as the client's "nwstatus" message carries it.
 */
public final class NetworkStatus
{
    public final String state;
    public final String detailedstate;
    public final String type;
    public final String subtype;

    public NetworkStatus(String state, String detailedstate, String type, String subtype)
    {
        this.state = state;
        this.detailedstate = detailedstate;
        this.type = type;
        this.subtype = subtype;
    }
}
