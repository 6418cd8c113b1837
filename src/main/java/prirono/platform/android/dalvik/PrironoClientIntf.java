/*
 * Public surface of the client: start, a shutdown request, a completion handler, the reported port
 * and the last error text. status returns one of the three OCI constants.
 */
package prirono.platform.android.dalvik;

public interface PrironoClientIntf
{
    public static int OCI_RUNNING_OK = 1;
    public static int OCI_SHUTDOWN_OK = 2;
    public static int OCI_SHUTDOWN_ERROR = 3;

    public int status();
    public void start();
    public String getError();
    public int getOsaPort();
    public void registerCompletionHandler(Runnable handler);
    public void signalAndStopMT();

}
