/*
 * Parses a shaped XML element into one of two specs. When maxbitrate is given without prio or
 * reserved, it builds a BitrateSetting from either blocksize or blocktime. When prio, reserved and
 * blocktime are given without maxbitrate or blocksize, it builds a ShapingProfile. Any other
 * combination throws ParseException2. transform gives each spec a text form built from writeTo.
 */
package prirono;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MutableMap;
import prirono.util.ParseException2;
import prirono.util.TextAppender;
import prirono.util.Transformer;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement2;

public abstract class ShapedSpec implements Transformer {
    public static ShapedSpec parse(final XmlElement2 spec) throws ParseException2 {
        // -1 marks a missing attribute, so an explicit value of -1 counts as absent.
        final int rate = ValueParser.getIntOrDefault(spec, "maxbitrate", -1);
        final int size = ValueParser.getIntOrDefault(spec, "blocksize", -1);
        final int depth = ValueParser.getIntOrDefault(spec, "blocktime", -1);
        final int prio = ValueParser.getIntOrDefault(spec, "prio", -1);
        final int rsrv = ValueParser.getIntOrDefault(spec, "reserved", -1);

        if (rate != -1 && prio == -1 && rsrv == -1) {
            int nBlocksPerSecond;
            // Rates from 0 to 7999 are logged and raised to one block per second. Other rates are
            // divided by 8000, and any remainder is logged; for example, 20000 gives 2.
            if (rate >= 0 && rate < 8_000) {
                Log2.logCoded("maxbitrate{%]1lV", 15, "{%]bww");
                nBlocksPerSecond = 1;
            } else {
                nBlocksPerSecond = rate / 8_000;
                if (rate % 8_000 != 0)
                    Log2.logCoded("maxbitrate{%]o/X", 15, "{%]bww");
            }

            if (size != -1 && depth == -1) {
                // Ceiling division of blocksize by blocks per second; for example, 2 blocks and
                // size 5 give (1+5)/2 = 3.
                final int msPerPacket = (nBlocksPerSecond - 1 + size) / nBlocksPerSecond;
                return new BitrateSetting(nBlocksPerSecond, size, msPerPacket, true);
            } else if (size == -1 && depth != -1) {
                // Block size comes from blocktime times blocks per second; for example, 20 with 2
                // gives 40.
                final int blockSize = depth * nBlocksPerSecond;
                return new BitrateSetting(nBlocksPerSecond, blockSize, depth, false);
            } else
                throw new ParseException2(spec, "Invalid <shaped> specification: " +
                        nBlocksPerSecond + ", " + size + ", " + depth + ", " + prio + ", " + rsrv);
        } else if (rate == -1 && size == -1 && prio != -1 && rsrv != -1 && depth != -1) {
            // max defaults to Integer.MAX_VALUE, and id may be null.
            final int weightMax = ValueParser.getIntOrDefault(spec, "max", Integer.MAX_VALUE);
            final String id = spec.getAttributeOrDefault("id", (String)null);
            return new ShapingProfile(prio, rsrv, weightMax, depth, id);
        } else
            throw new ParseException2(spec, "Invalid <shaped> specification: " +
                    rate + ", " + size + ", " + depth + ", " + prio + ", " + rsrv);
    }

    public abstract SizeProvider open(final ManagedTask task);

    public abstract void writeTo(MutableMap map);

    /**
     * The text form: the attributes of writeTo as name=value, separated by spaces.
     */
    @Override
    public final TextAppender transform(final TextAppender out) {
        final HashArrayMap attrs = new HashArrayMap();
        writeTo(attrs);
        final BidirectionalCursor keys = attrs.keyIterator();
        // i only decides whether a separating space is needed.
        for (int i = 0; keys.hasNext(); i++) {
            final String name = (String) keys.next();
            if (i > 0)
                out.appendChar(' ');
            out.appendOrNull(name).appendChar('=').appendOrNull((String) attrs.lookup(name));
        }
        return out;
    }
}
