package prirono;

import java.net.UnknownHostException;

public interface HostResolver2 {
    /**
     * Returns the addresses for a host name, or throws UnknownHostException.
     */
    IpAddress[] resolve(String psHost) throws UnknownHostException;
}
