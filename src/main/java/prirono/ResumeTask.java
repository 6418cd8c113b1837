/*
 * Runnable that completes a read-loop step. If the handler is not ready, the loop's callback is
 * cancelled and the handler is shut down. Then a connected reader finishes the read, while a
 * disconnected one is logged and its code becomes the loop's status.
 */
package prirono;

public class ResumeTask implements Runnable {
    final ReadLoop owner;

    @Override
    public void run() {
        if (!ReadLoop.getHandler(owner).isReady()) {
            ReadLoop.getHandler(owner).cancel(ReadLoop.getCallback(owner));
            ReadLoop.getHandler(owner).shutdown();
        }
        if (ReadLoop.getReader(owner).isConnected()) {
            ReadLoop.finishRead(owner);
        } else {
            Log2.log((Object) ("{%]Jq2" + ReadLoop.getReader(owner).getMessage()), 10, "{%]kIw");
            ReadLoop.setStatus(owner, ReadLoop.getReader(owner).getCode());
        }
    }

    ResumeTask(ReadLoop readLoop) {
        owner = readLoop;
    }
}
