/*
 * Route setting whose XML value is read with ValueParser.getHost under the setting's name, and
 * which is enabled only for the four node types its class comment lists.
 */
package prirono;

import prirono.util.ParseException2;
import prirono.util.ValueParser;
import prirono.util.xml.XmlElement;

/**
 * Setting for HttpRoute, TcpAddress2, PrefixStream and OctostreamAddress nodes only. Its values must
 * be PairComparator instances.
 */
public class RouteKind extends Setting {

    @Override
    public Object parse(XmlElement element)
            throws ParseException2 {
        return ValueParser.getHost(element, name);
    }

    @Override
    public boolean isEnabled(Node node) {
        return ((node instanceof HttpRoute)
                || (node instanceof TcpAddress2)
                || (node instanceof PrefixStream)
                || (node instanceof OctostreamAddress));
    }

    /**
     * Name and numeric id pass to Setting unchanged.
     */
    RouteKind(String name, int id) {
        super(name, id);
    }

    @Override
    public boolean isValid(Object value) {
        return value instanceof PairComparator;
    }
}
