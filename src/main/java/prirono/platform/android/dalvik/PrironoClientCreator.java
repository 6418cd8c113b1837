/*
 * Builds a Connection2 from the config factory instance and creates a PrironoClientImpl on it. The
 * connection is started with that client before it is returned. The three-argument overload passes
 * a null error callback.
 */
package prirono.platform.android.dalvik;

import prirono.ConfigFactory;
import prirono.Connection2;

public final class PrironoClientCreator
{
    public static PrironoClientIntf get(final String installDir, final Runnable readyCallback,
                                          final NetworkStatusService statusService, Runnable errorCallback)
    {
        final Connection2 task = Connection2.create(ConfigFactory.getInstance(), "dser", 128);
        PrironoClientImpl result = new PrironoClientImpl(task,installDir,readyCallback, errorCallback, statusService);

        task.start(result);
        return result;
    }

    public static PrironoClientIntf get(String installDir,Runnable readyCallback, NetworkStatusService statusService)
    {
        return get(installDir, readyCallback, statusService, null);
    }
}
