package prirono;

import prirono.util.ParseException2;

/**
 * A server location taken from the "Location" header of a response. The
 * <code>redirectTime</code> tells until when the redirect applies.
 */
public final class RedirectException extends ServerLocation {

    /**
     * <code>redirectTime</code> is the time until which the redirect applies.
     */
    final long redirectTime;

    /** The location whose response gave this redirect, set when the redirect is cached. */
    ServerLocation source;

    /**
     * Instantiates a new redirect exception.
     *
     * @param conn the Connection2 object that is causing the redirect
     * @param resp the HttpResponse containing location headers
     * @throws ParseException2 the parse exception
     */
    RedirectException(
            final Connection2 conn,
            final HttpResponse resp) throws ParseException2 {
        // Parsing of the Location header happens in the superclass; a ParseException2 from it
        // escapes the constructor.
        super(resp.getHeader("Location"));
        // The redirect lasts at most 7,200,000 ms, two hours from now, or until the response's
        // expiry if that comes sooner.
        redirectTime =
            Math.min(conn.currentTime() + 7200000L,HttpUtil.computeExpiry(conn, resp));
    }
}
