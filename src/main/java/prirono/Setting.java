package prirono;

import prirono.collection.util.CircularBuffer;
import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement;

public class Setting {
    private static final CircularBuffer registry = new CircularBuffer();
    public static final Setting serverId = new Setting("*SERVERID*", 67);
    public static final Setting location = new IdMatcher("*LOCATION*", 71);
    public static final Setting priority = new IntOption("priority", 10);
    public static final Setting pnet = new ConnectionKind("pnet", 39);
    public static final Setting filter = new RouteKind("filter", 148);
    public static final Setting authorization = new TypeMatcher("authorization", 146);
    public static final Setting paramsServer = new ForwardingFilter("paramsServer", 20);
    public static final Setting paramsClient = new ForwardingFilter("paramsClient", 18);
    public static final Setting symmetric = new TypeFilter("symmetric", 22);
    public static final Setting allowEmptyPost = new BrFilter("allowEmptyPost", 18);


    public static final Setting debug = new BooleanFlagOption("DEBUG", 14, null, null);
    public static final Setting inSocketCore = new TypedFilterSource("inSocketCore", 34);

    private static Setting[] values;
    public final String name;
    public final int id;

    /**
     * Bits 0x78 must hold exactly one of 8, 16, 32 or 64, and one of bits 0x6 must be set. For
     * example, 67 = 0x43 passes with 0x40 and 0x2. Violations are only logged.
     */
    Setting(String name, int mask) {
        this.name = name;
        this.id = mask;

        int lo = mask & 0x78;
        Assert.checkQuiet((lo == 64) || (lo == 8) || (lo == 16) || (lo == 32));

        Assert.checkQuiet((mask & 0x6) != 0);

        // Registering after values() was called is reported, because the cached array would miss
        // the new entry. The cache is cleared anyway.
        Assert.checkQuiet(values == null);

        registry.add(this);
        values = null;
    }

    public final String format(Object value) {
        return value.toString();
    }

    public boolean isEnabled(Node node) {
        return true;
    }

    public boolean isValid(Object value) {
        return value instanceof String;
    }

    public Object parse(XmlElement source) throws ParseException2 {
        return ValueParser.getRequiredString(source, this.name).intern();
    }

    /**
     * Copies the registry on first call and caches the array until the next registration.
     */
    public static Setting[] values() {
        Setting[] result = values;
        if (result == null) {
            result = new Setting[registry.size()];
            registry.copyTo(result);
            values = result;
        }
        return result;
    }

    @Override
    public final String toString() {
        return "{%]qxw" + this.name + "{%]ZAf";
    }
}
