/*
 * Drains an HTTP stream session while it has a read callback: it clears the flush-scheduled flag
 * first, dispatches while data is present, and otherwise dispatches with the open state, stopping
 * when that call returns false.
 */
package prirono;

public class SessionPoller implements Runnable {
    SessionPoller(final HttpStreamSession session) {
        this.owner = session;
    }
    public void run() {
        HttpStreamSession.setFlushScheduled(this.owner,false);
        while ( this.owner.readCallback != null) {
            if ( this.owner.hasData(  ) ) {
                this.owner.dispatch(true,false);
                continue;
            }
            if ( !this.owner.dispatch(HttpStreamSession.isOpen(this.owner),false) ) break;
        }
    }
    final HttpStreamSession owner;
}
