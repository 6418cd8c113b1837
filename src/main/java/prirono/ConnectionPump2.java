package prirono;

import prirono.collection.util.Cursor;

/**
 * Starts one lookup per queued host, up to 10 per owner, and shuts the timer down on reaching that
 * limit.
 */
public class ConnectionPump2
        implements Runnable {
    final StreamSession owner;

    ConnectionPump2(StreamSession need) {
        this.owner = need;
    }

    @Override
    public void run() {
        if (this.owner.isStopped()) {
            if (ProxyAwareSession.isDebugEnabled()) {
                Log2.log((Object) "{%]cGb", 15, "{%]6Bm");
            }
            return;
        }

        Cursor j = StreamSession.getTimer(this.owner).collection.iterator();
        while (j.hasNext()) {
            HostPort host = (HostPort) j.next();
            // at most 10 hosts are looked up; the rest are only logged
            if (StreamSession.getPhase(this.owner) == 10) {

                Log2.log((Object) ("{%]U+4" + StreamSession.nameOf(this.owner) + "{%]LxM" + StreamSession.getPhase(this.owner) + "{%]FtF" + host), 15, "{%]6Bm");
                continue;
            }
            Log2.log((Object) ("{%]pF1" + StreamSession.nameOf(this.owner) + "{%]Xuq" + host), 15, "{%]6Bm");
            AddressResolver dns = StreamSession.getListener(this.owner).lookup(host);
            // Each lookup adds one to attempts. The decrement below releases the pump's own share,
            // and 40001 is reported only when that brings the count to 0.
            StreamSession.setAttempts(this.owner, StreamSession.getAttempts(this.owner) + 1);
            dns.enqueue(new ConnectTask14(this, dns, host));
            int c = StreamSession.getPhase(this.owner);
            ++c;
            StreamSession.setPhase(this.owner, c);


            if (c == 10) {
                StreamSession.getTimer(this.owner).shutdown();
            }
        }

        StreamSession.getTimer(this.owner).collection.reset();
        // The release happens only while the timer is active. Code 40105 is merely logged.
        if (StreamSession.getTimer(this.owner).isActive()) {
            if (StreamSession.getTimer(this.owner).getCode() == 40105) {
                Log2.log((Object) ("{%]Mjb" + StreamSession.nameOf(this.owner) + "{%]fYx"), 10, "{%]6Bm");
            }
            if (!StreamSession.isStopped(this.owner)) {

                // Stopped is set first, so the pump's share is released at most once.
                StreamSession.setStopped(this.owner, true);


                int c = StreamSession.getAttempts(this.owner) - 1;
                StreamSession.setAttempts(this.owner, c);


                if (c == 0) {
                    StreamSession.checkStatus(this.owner, 40001);
                }
            }
        }
    }

    static StreamSession getOwner(ConnectionPump2 yi) {
        return yi.owner;
    }
}
