/*
 * A Runnable that installs a Callback2 as the write handler of a ByteChannel when it runs. Both
 * are fixed at construction, so the task can be queued now and run later.
 */
package prirono.util;

import prirono.ByteChannel;
import prirono.Callback2;

public class DispatchTask implements Runnable {

    private final ByteChannel   handler;
    private final Callback2 event;

    @Override public void run() {
        handler.setWriteHandler(event);
    }

    @Override public String toString() {
        return "{%]9qp" + event + "{%]GGu" + handler;
    }

    DispatchTask(ByteChannel handler, Callback2 event) {
        this.handler = handler;
        this.event = event;
    }
}
