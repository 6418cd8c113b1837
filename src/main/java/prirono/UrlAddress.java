/*
 * Holds a URL's path, query map and fragment, parsed from a string or built from parts, and
 * exposes query parameters as XML-style attributes. parse splits off the fragment at the first '#'
 * and then the query at the first '?'; toFullString puts path, "?query" and "#fragment" back
 * together, leaving out empty parts. equals compares all three parts, while hashCode uses the
 * written query string.
 */
package prirono;

public final class UrlAddress implements prirono.util.xml.XmlElement
{
        /**
         * Defaults stay when parse sees a string starting with '?', which sets no path.
         */
        private String path = "/";
        private String fragment = "";
        private prirono.collection.util.HashArrayMap query;

    public UrlAddress(String path, prirono.collection.util.HashArrayMap query)
    {
        this.path = path;
        // The given map is stored as is, not rebuilt.
        this.query = query;
        this.fragment = "";
    }

    /**
     * For "a/b?x=1#top" the fragment becomes "top", the path "a/b" and the query is parsed from
     * "x=1". Without '#' the fragment keeps its earlier value.
     */
    protected void parse(String uri)
        throws prirono.util.ParseException2
    {
        int fragmentPos = uri.indexOf('#');

        if (fragmentPos >= 0)
        {
            fragment = uri.substring(fragmentPos + 1);

            uri = uri.substring(0, fragmentPos);
        }

        int queryPos = uri.indexOf('?');

        if (queryPos >= 0)
        {
            // A '?' at position 0 leaves the path unchanged.
            if (queryPos > 0)
                path = uri.substring(0, queryPos);

            queryPos++;

            query = HttpUtil.parseHeaders(uri.substring(queryPos));
        }
        else
        {
            // Without '?' the whole remaining string is the path and the query becomes an empty
            // map.
            path = uri;
            query = new prirono.collection.util.HashArrayMap(0);
        }
    }

    public UrlAddress()
    {
        // Starts with path "/", empty fragment and an empty query map.
        this.query = new prirono.collection.util.HashArrayMap(3);
    }

    public UrlAddress(UrlAddress parent)
    {
        this.path = parent.path;
        // A new HashArrayMap is built from the parent's query rather than sharing the parent's map
        // object.
        this.query = new prirono.collection.util.HashArrayMap(parent.query);
        this.fragment = parent.fragment;
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean result = false;

        if (obj instanceof UrlAddress)
        {
            UrlAddress url = (UrlAddress)obj;

            if (path.equals(url.path) &&
                fragment.equals(url.fragment) &&
                query.equals(url.query))
            {
                result = true;
            }
        }

        return result;
    }

    public UrlAddress(String uri)
        throws prirono.util.ParseException2
    {
        parse(uri);
    }

    public String queryString()
    {
        prirono.util.TextBuilder builder = new prirono.util.TextBuilder();

        HttpUtil.writeQuery(query, builder);

        return builder.toString();
    }

    @Override
    public int hashCode()
    {
        // The query counts by its written form, so maps that are equal must write the same string
        // for equals and hashCode to agree.
        return path.hashCode() + queryString().hashCode() + fragment.hashCode();
    }

    public String pathWithQuery()
    {
        // "?" is added only for a non-empty query: path "/a" with no parameters gives "/a", and
        // with x=1 gives "/a?x=1".
        return path + (query.size() == 0 ? "" : ("?" + queryString()));
    }

    public String getPath()
    {
        return path;
    }

    @Override
    public String getAttributeOrDefault(String name, String def)
    {
        // A missing name, or one stored with a null value, gives def.
        String result = (String)query.lookup(name);

        if (result == null)
            result = def;

        return result;
    }

    @Override
    public boolean hasAttribute(String name)
    {
        return query.contains(name);
    }

    @Override
    public prirono.util.SourceLocated getAttributeLocation(String key)
    {
        // Query parameters have no source location, so this is always null.
        return null;
    }

    @Override
    public String toString()
    {
        return toFullString();
    }

    public String toFullString()
    {
        return pathWithQuery() + (fragment.length() == 0 ? "" : ("#" + fragment));
    }

    @Override
    public String getAttribute(String name)
        throws prirono.util.ParseException2
    {
        return (String)query.lookup(name);
    }
}
