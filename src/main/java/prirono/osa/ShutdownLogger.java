/*
 * Task queued by SocketConnection's constructor that logs the connection's completed shutdown when
 * run.
 */
package prirono.osa;

public class ShutdownLogger implements Runnable {
    final SocketConnection owner;

    @Override
    public void run() {
        SocketConnection.getLog(this.owner).log(this.owner + " completed shutdown.");
    }

    ShutdownLogger(SocketConnection owner) {
        this.owner = owner;
    }
}
