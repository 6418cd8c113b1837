package prirono;

import java.io.IOException;

import prirono.collection.util.ObjectCollection;

/**
 * The selector thread of a ChannelSession. It runs the tasks posted to the session, waits in the
 * selector, and hands each ready set to the session's executor, waiting until that has run it.
 * It ends when the session stops or its executor no longer takes tasks.
 */
public final class ReconnectLoop implements Runnable {
    final ChannelSession session;
    private Thread thread;

    ReconnectLoop(ChannelSession session) {
        this.session = session;
    }

    public void start() {
        thread = new Thread(this, "select " + session.context);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        AbstractRelay relay;
        try {
            relay = session.streams.openReadStream(false);
        } catch (IOException e) {
            Log2.log(e, session + " selector", 15, "{%]0hJ");
            ChannelSession.applyStatus(session, 40102);
            ChannelSession.release(session, session);
            return;
        }
        synchronized (session.syncLock) {
            ChannelSession.setReadHandler(session, relay);
            ChannelSession.setWriteHandler(session, relay);
        }
        try {
            while (true) {
                RunnableQueue2 tasks;
                synchronized (session.syncLock) {
                    tasks = session.pendingTasks;
                    session.pendingTasks = null;
                }
                if (tasks != null) {
                    tasks.run();
                }
                if (session.closing || session.isFinished()) {
                    break;
                }
                ObjectCollection ready = relay.openStream(0L);
                if (!ready.isEmpty()) {
                    session.queue2 = ready;
                    if (!session.context.submit(session)) {
                        break;
                    }
                    session.latch.await();
                }
            }
        } catch (IOException e) {
            if (!session.closing && !session.isFinished()) {
                Log2.log(e, session + " selector", 15, "{%]0hJ");
                ChannelSession.applyStatus(session, 40102);
            }
        } finally {
            synchronized (session.syncLock) {
                ChannelSession.setReadHandler(session, null);
                ChannelSession.setWriteHandler(session, null);
            }
            relay.close();
            ChannelSession.release(session, session);
        }
    }
}
