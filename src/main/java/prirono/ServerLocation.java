package prirono;

import prirono.util.ParseException2;

/**
 * Where an HTTP request goes. scheme is "http://" or another interned scheme prefix when the
 * location names a host, and null when a route's own node is the target. host is the text for the
 * Host header and path the request path with its query. target is the node to connect to; it is
 * null while only the host name is known, until the name is resolved.
 */
public class ServerLocation {
    String scheme;
    String host;
    String path;
    ResolvableNode target;

    /**
     * The route's node is the target and its path is put before the request's, as HttpRoute does.
     * A route that goes by its host name has no target yet and an "http://" scheme.
     */
    ServerLocation(HttpRoute route, HttpRequestHeader request) {
        this.host = route.host != null ? route.host : route.node.root().toString();
        this.path = route.path + request.getPath();
        if (route.usesHost()) {
            this.scheme = "http://";
        } else {
            this.target = route.node;
        }
    }

    /**
     * Parses an absolute location such as "http://host:8080/a?b": the scheme prefix, the host
     * with its port, and the path ("/" when none is given).
     */
    ServerLocation(String location) throws ParseException2 {
        if (location == null) {
            throw new ParseException2("No location");
        }
        int schemeEnd = location.indexOf("://");
        if (schemeEnd <= 0) {
            throw new ParseException2("Not an absolute location '" + location + "'");
        }
        this.scheme = location.substring(0, schemeEnd + 3).toLowerCase().intern();
        int start = schemeEnd + 3;
        int end = start;
        while (end < location.length() && location.charAt(end) != '/' && location.charAt(end) != '?') {
            end++;
        }
        if (end == start) {
            throw new ParseException2("No host in location '" + location + "'");
        }
        this.host = location.substring(start, end);
        String rest = location.substring(end);
        this.path = rest.length() == 0 ? "/" : (rest.charAt(0) == '?' ? "/" + rest : rest);
    }

    /**
     * The host and port to connect to, port 80 when none is given.
     */
    final HostPort toConnectAddress() throws ParseException2 {
        return new HostPort(80, this.host);
    }

    /** prefix, then the method and this location, e.g. "GET http://h/a". */
    final String describeWith(String prefix, String method) {
        return prefix + method + " " + this;
    }

    @Override
    public String toString() {
        return (this.scheme != null ? this.scheme : "") + this.host + this.path;
    }

    /** The target is left out: it is filled in once the host is resolved. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerLocation)) {
            return false;
        }
        ServerLocation other = (ServerLocation) o;
        return this.scheme == other.scheme && this.host.equals(other.host) && this.path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return this.host.hashCode() * 31 + this.path.hashCode();
    }
}
