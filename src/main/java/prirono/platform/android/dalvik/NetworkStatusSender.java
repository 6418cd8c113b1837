/*
 * Carries one captured NetworkStatus so DalvikSession can send it as an nwstatus element from its
 * executor.
 */
package prirono.platform.android.dalvik;

public class NetworkStatusSender implements Runnable
{
    final DalvikSession session;
    private final NetworkStatus status;

    public void run() {session.send(session.toStatusXml(status));}

    NetworkStatusSender(DalvikSession session, NetworkStatus status)
    {
        this.session = session;
        this.status = status;
    }
}
