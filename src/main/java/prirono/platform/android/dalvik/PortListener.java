/*
 * Stores the osaport value from an "open" message in the client, where getOsaPort returns it, then
 * runs the ready callback.
 */
package prirono.platform.android.dalvik;

import prirono.IntCallback;

public class PortListener implements IntCallback
{
    final PrironoClientImpl client;

    public void onValue(int arg1)
    {
        PrironoClientImpl.setOsaPort(client, arg1);
        PrironoClientImpl.getReadyCallback(client).run();
    }

    PortListener(PrironoClientImpl client) {this.client = client;}
}
