/*
 * Starts shutdown for a PrironoClientImpl on its executor. It fires the shared shutdown registry,
 * then schedules the completion runnable for code 40004 after a delay of 10000.
 */
package prirono.platform.android.dalvik;

public class ConnectTimeoutTask implements Runnable
{
    final PrironoClientImpl client;

    ConnectTimeoutTask(PrironoClientImpl client) {this.client = client;}
    public void run()
    {
        /*
         * Cleanup and wait for next step.
         */
        PrironoClientImpl.getShutdownRegistry(client).fire();
        PrironoClientImpl.scheduleTimeout(client, 10000, PrironoClientImpl.createErrorRunnable(client, 40004));
    }
}
