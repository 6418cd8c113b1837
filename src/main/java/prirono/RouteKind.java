package prirono;

import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement;

/**
 * Setting for HttpRoute, TcpAddress2, PrefixNode and OctostreamAddress nodes only. Its values must
 * be PairComparator instances.
 */
public class RouteKind extends Setting {

    @Override
    public Object parse(XmlElement element)
            throws ParseException2 {
        return ValueParser.getHost(element, name);
    }

    @Override
    public boolean appliesTo(Node node) {
        return ((node instanceof HttpRoute)
                || (node instanceof TcpAddress2)
                || (node instanceof PrefixNode)
                || (node instanceof OctostreamAddress));
    }

    RouteKind(String name, int id) {
        super(name, id);
    }

    @Override
    public boolean accepts(Object value) {
        return value instanceof PairComparator;
    }
}
