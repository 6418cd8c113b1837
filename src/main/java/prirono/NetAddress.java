package prirono;

import prirono.util.Lookup3Hash;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;
import prirono.util.Transformer;

/**
 * Address made of six optional string parts plus port, scope id and protocol. equals ignores the
 * port, and the cached hash leaves it out to match.
 */
public final class NetAddress implements Transformer, Scope {
    public static final NetAddress EMPTY;
    public final int port;
    public final int scopeId;
    public final QualifiedName protocol;
    private final String[] parts;
    private final int hash;
    private final int portHash;

    static {
        // All six parts null, port -1, scope id 0.
        EMPTY= new NetAddress(new String[6], (-1), 0, QualifiedName.EMPTY);
    }

    /**
     * A null protocol, a zero port and null parts add nothing to the hash. The constructor relies
     * on this: passing port 0 gives a port-free hash.
     */
    public static int computeHash(QualifiedName protocol, int port, String[] parts, int scopeId) {
        Lookup3Hash hashf= new Lookup3Hash();
        if (protocol != null) {
            hashf.addInt(protocol.hashCode());
        }     
        if (port != 0) {
            hashf.addInt(port);
        }
        hashf.addInt(scopeId);
        for (int i= 0; i < parts.length; i++) {
            if (parts[i] != null) {
                hashf.addInt(parts[i].hashCode());
            }
        }
        return hashf.getHash();
    }

    /**
     * arg is a bit mask over the six parts, where bit i selects parts[i]. For example 17 (bits 0
     * and 4) prints parts[0] and parts[4], each followed by '.', then the protocol, then
     * "[scopeId]" when it is non-zero.
     */
    public TextAppender appendTo(TextAppender buf, short arg) {
        for (int i= 0; i < 6; i++) {
            if (((1 << i) & arg) != 0) {
                if (this.parts[i] != null) {
                    buf.appendOrNull(this.parts[i]).appendChar('.');
                }
            }
        }
        buf.appendObject(protocol);
        if (this.scopeId != 0) {
            buf.appendChar('[');
            buf.appendInt(this.scopeId);
            buf.appendChar(']');
        }
        return buf;
        
    }

    private boolean matches(Object o, boolean byProto, boolean byPort) {
        boolean result;
        if (o instanceof NetAddress) {
            NetAddress other= (NetAddress)(o);
            result= true;
            int i= 0;
            while (i < 6) {
                // Parts are compared by identity, not equals(). withPart interns its value so that
                // equal text set there compares equal.
                if (other.parts[i] != this.parts[i]) {
                    return false;
                } else {
                    i= i + 1;
                }
            }
            if (!byProto || protocol.equals(other.protocol)) {
                if (!byPort || this.port == other.port) {
                    if (this.scopeId != other.scopeId) {
                        result= false;
                    }
                } else {
                    result= false;
                }
            } else {
                result= false;
            }
        } else {
            result= false;
        }
        return result;
    }

    public NetAddress withPart(int index, String value) {
        String[] parts= new String[6];
        System.arraycopy(this.parts, 0, parts, 0, 6);
        parts[index]= (value == null) ? null : value.intern();
        return new NetAddress(parts, this.port, this.scopeId, this.protocol);
    }

    @Override
    public String toString() {
        TextBuilder sb= new TextBuilder(32);
        transform(sb);
        return sb.toString();
    }

    @Override
    public TextAppender transform(TextAppender buf) {
        // Identity check against the constant; mask 17 adds parts[0] to the text that mask 16
        // gives.
        if (parts[3] == NodeTypes.UNICAST_SERVER_TYPE) {
            return appendTo(buf, (short)17);
        } else {
            return appendTo(buf, (short)16);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return matches(obj, true, false);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Arrays shorter than six are copied into a new six-slot array. Longer ones are kept as given,
     * not copied.
     */
    private NetAddress(String[] parts, int port, int scopeId, QualifiedName protocol) {
        int length= parts.length;
        if (length >= 6) {
            this.parts= parts;
        } else {
            this.parts= new String[6];
            for (int i= 0; i < length; i++) {
                this.parts[i]= parts[i];
            }
        }
        this.port= port;
        this.protocol= protocol;
        this.scopeId= scopeId;
        // Port 0 keeps the port out of hash, matching equals. portHash drops the protocol instead.
        this.hash= computeHash(protocol, 0, parts, scopeId);
        this.portHash= computeHash(null, port, parts, scopeId);
    }

    public NetAddress withProtocol(String arg) {
        return new NetAddress(parts, this.port, this.scopeId, this.protocol.append(arg));
    }

    /**
     * As a statistics scope, the place below this one is the one whose protocol name is extended
     * by name.
     */
    @Override
    public NetAddress resolve(String name) {
        return withProtocol(name);
    }

    public NetAddress withScopeId(int scopeId) {
        return new NetAddress(this.parts, this.port, scopeId, this.protocol);
    }

    public String toString2(short format) {
        TextBuilder sb= new TextBuilder(64);
        appendTo(sb, format);
        return sb.toString();
    }
}
