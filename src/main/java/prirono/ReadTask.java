package prirono;

import prirono.util.OctoBuffer;
import prirono.util.ParseException2;

/**
 * The read callback of a SessionTask3: takes what the session has, reports each read to the
 * task's callback and feeds the task's HeaderParser. The task finishes with 40001 once the
 * parser needs no more bytes, with 40037 on a parse error, and with 40024 when the session ends
 * first. Without the task's flag, an end of stream after a complete header also ends the response.
 */
final class ReadTask implements Callback2 {

    final SessionTask3 owner;

    ReadTask(SessionTask3 owner) {
        this.owner = owner;
    }

    @Override
    public void onReady2() {
        if (owner.isFinished()) {
            return;
        }
        final Session3 session = SessionTask3.sessionOf(owner);
        final OctoBuffer buffer = SessionTask3.bufferOf(owner);
        final HeaderParser parser = SessionTask3.parserOf(owner);
        int n;
        while ((n = session.read(buffer)) > 0) {
            final IntCallback callback = SessionTask3.callbackOf(owner);
            if (callback != null) {
                callback.onValue(n);
            }
            try {
                parser.appendBuffer(buffer);
            } catch (ParseException2 e) {
                Log2.log("ReadTask: " + e.getMessage(), 15, "http");
                SessionTask3.isAcceptable(owner, 40037);
                return;
            }
            if (parser.getRemaining() == 0) {
                SessionTask3.isAcceptable(owner, 40001);
                return;
            }
        }
        if (n < 0) {
            // The session ended before the parser was satisfied.
            final boolean endsResponse = !SessionTask3.flagOf(owner) && parser.hasReader();
            SessionTask3.isAcceptable(owner, endsResponse ? 40001 : 40024);
        }
    }
}
