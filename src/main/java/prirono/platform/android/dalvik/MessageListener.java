/*
 * Each logged message replaces the client's stored error text, so getError returns only the latest
 * one. The client's error callback is then scheduled through runLater.
 */
package prirono.platform.android.dalvik;

import prirono.MessageSink;

public class MessageListener implements MessageSink
{
    final PrironoClientImpl client;

    public void log(String msg)
    {
        PrironoClientImpl.setError(client, msg);
        PrironoClientImpl.scheduleRunnable(client, PrironoClientImpl.getErrorCallback(client));
    }

    MessageListener(PrironoClientImpl client) {this.client = client;}
}
