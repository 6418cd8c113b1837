package prirono;

import java.io.IOException;

import prirono.collection.util.BidirectionalCursor;
import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.collection.util.MutableMap;
import prirono.util.ByteUtils;
import prirono.util.DateTimeBase;
import prirono.util.IsoDateTime;
import prirono.util.OctoBuffer;
import prirono.util.ParseException2;
import prirono.util.PropertyDump;
import prirono.util.StringCodec;
import prirono.util.TextAppender;
import prirono.util.TextBuilder;

public final class HttpUtil {
    /** Value used for query parameters given without '=' */
    static final public String TRUE = new String("true");

    /** Translates status codes to reason phrases. */
    public static String reasonPhrase(int cs) {
        // Codes not listed are logged and described as "HTTP response " plus the code.
        String s;
        switch (cs) {
            case 200: s = "OK"; break;
            case 301:
                    s = "Moved Permanently";
                    break;
            case 302:
                    s = "Moved Temporarily";
                    break;
            case 303: s ="See Other"; break;
            case 304: s= "Not Modified"; break;
            case 307: s="Temporary Redirect"; break;
            case 400: s="Bad Request"; break;
            case 407: s = "Authentication Required"; break;
            case 206: s="Partial content"; break;
            case 201: s = "Created"; break;
            case 202:
                s = "Accepted";
                break;
            case 204: s = "No Content"; break;
            case 300:
                s ="Multiple choices"; break;
            case 305:
                s = "Use proxy"; break;
            case 401:
                s = "Unauthorized"; break;
            case 405:
                s = "Method not allowed"; break;
            case 403:
                    s = "Forbidden";
                    break;
            case 404:
                    s = "Not Found";
                    break;
            case 501:
                    s = "Not Implemented";
                    break;
            case 502:
                    s = "Bad Gateway";
                    break;
            case 503:
                    s = "Service Unavailable";
                    break;
            case 504:
                    s = "Gateway Timeout";
                    break;
            case 500:
                    s = "Internal Server Error";
                    break;
            case 406: s= "Not acceptable"; break;
            case 409: s="Conflict"; break;
            case 412:
                s = "Precondition failed";
                break;
            case 411:
                s = "Length Required";
                break;
            case 415: s="Unsupported media type";break;
            case 413: s = "Request entity too large"; break;
            default:
                Log2.log((Object) ("{%]n7c" + cs + "{%]Ql0"), 5, "{%]RGM");
                s = "HTTP response " + cs;
        }
        return s;
    }



    /** Parses a form encoded query string and passes each key and value to the handler. */
    public static void parseQuery(final String s, final PropertyHandler retval) throws ParseException2 {
        // "a" maps to a with TRUE. "a=b=c" splits at the first '=' into a and "b=c". Keys and
        // values are form-decoded.
        final String[] source = PropertyDump.split(s, '&', false);
        for (int i = 0; i < source.length; i++) {
            final String x = source[i];
            final int j = x.indexOf("=");
            if (j < 0) {
               retval.setProperty(decodeForm(x), TRUE);
            } else {
                final String key = decodeForm(x.substring(0, j));
                retval.setProperty(key, decodeForm(x.substring(j+1)));
            }
        }
    }

    /**
     * Writes form-encoded key=value pairs joined by '&'. An empty map writes nothing.
     */
    public static void writeQuery(final MapCollection list, final TextAppender retval) {
        if (!list.isEmpty()) {
            final BidirectionalCursor b = list.valueIterator();
            do {
                String key = (String)b.next();
                String value = (String)b.currentValue();
                retval.appendOrNull(encodeForm(key)).appendChar('=').appendOrNull(encodeForm(value));
                if (!b.hasNext()) {
                    break;
                }
                retval.appendOrNull("&");
            } while (true);
        }
    }

    /** Appends the text in double quotes, escaping the quotes inside it. */
    public static void appendQuoted(final TextAppender retval, final String s) {
        retval.appendChar('"');
        if (s.indexOf('"') < 0) {
            retval.appendOrNull(s);
        } else {
            // Each embedded quote becomes \". Backslashes are left as they are.
            final String[] parts = PropertyDump.split(s, '"', true);
            for (int i = 0; i < parts.length; i++) {
                if (i != 0) {
                    retval.appendChar('\\').appendChar('"');
                }
                retval.appendOrNull(parts[i]);
            }
        }
        retval.appendChar('"');
    }

    public static final String encodeForm(final String b) {
        return encodeUrl(b, "+");
    }

    /**
     * ASCII letters, digits and . _ - * are kept, a space becomes replacement, and every other
     * byte becomes % plus two hex digits.
     */
    public static final String encodeUrl(final String b, final String replacement) {
        final byte[] bytes = StringCodec.toBytes(b);
        final TextBuilder str = new TextBuilder();
        for (int i = 0; i < bytes.length; i++) {
            final int chr = bytes[i];
            if (chr < '0' || chr > '9') {
                if (chr < 'a' || chr > 'z') {
                    if (chr < 'A' || chr > 'Z') {
                        if (chr != '.' && chr != '_' && chr != '-' && chr != '*') {
                                if (chr == ' ') {
                                    str.appendString(replacement);
                                    continue;
                                }
                                // % NN: the leading digit of the hex string is replaced by '%'
                                final int index0 = str.length();
                                // Bytes are signed (-128..127), so chr + 512 lies in 384..639 and
                                // always has three hex digits whose last two are the unsigned
                                // byte. Example: '/' is 47, giving 559 = 22f, which becomes %2f. A
                                // byte of -1 gives 511 = 1ff, which becomes %ff.
                                String s1 = Integer.toHexString(chr + 512);
                                s1 = PropertyDump.normalize(s1);
                                str.appendString(s1);
                                str.setCharAt(index0, '%');
                            continue;
                        }
                    }
                }
            }
            str.appendChar2((char) (chr & 0xFF));
        }
        return str.toString();
    }

    public static String formatDate(IsoDateTime d) {
        return d.format("EEE, dd MMM yyyy HH:mm:ss 'GMT'");
    }



    /**
     * Parses with query syntax, '&' and '=', not header syntax.
     */
    public static HashArrayMap parseHeaders(String s) throws ParseException2 {
        final HashArrayMap keyvalue = new HashArrayMap(3);
        HttpUtil.parseQuery(s, new Transformer(keyvalue));
        return keyvalue;
    }



    /** Computes when a response expires from its caching headers; 0 means not cacheable. */
    public static long computeExpiry(final Connection2 transport, final HttpResponse r) {
        final String cacheable = r.getHeader("cache-control");
        boolean publicCacheAllow = false;
        if (cacheable != null) {
            final MapCollection attribs = parseParams(cacheable, true, ',');
            if (attribs.contains("no-cache")) {
                return 0;
            }
            if (attribs.contains("max-age")) {
                int maxage;
                try {
                    maxage = Integer.parseInt((String)attribs.lookup("max-age"));
                } catch(NumberFormatException e) {
                    Log2.log((Object) ("{%]hpz" + cacheable), 12, "{%]RGM");
                    return 0;
                }
                // Multiplied as a long so large max-age values don't overflow int. Example:
                // max-age=3600 gives now + 3600000.
                return transport.currentTime()+maxage*1000L;
            } else {
                publicCacheAllow = attribs.contains("public");
            }
        }
        final String tag = r.getHeader("expires");
        if (tag != null) {
            DateTimeBase then1;
            try {
                then1= DateTimeBase.parse(tag, 0);
            } catch(ParseException2 e) {
                Log2.log((Object) ("{%]HuU" + tag), 12, "{%]RGM");
                return  0;
            }
            final String date;
            long then;
            // Expiry = now + (Expires - reference), so a clock offset between server and client
            // cancels out. Example: Date 12:00:00 and Expires 12:10:00 give now + 600000. A
            // missing or bad Date gives 0.
            if (transport.isAdvancing()) {
                then = transport.currentTime2();
            } else {
                date = r.getHeader("date");
                if (date == null) {
                    Log2.log((Object) "{%]bND", 12, "{%]RGM");
                    return 0;
                }
                try {
                    then = DateTimeBase.parse(date, 0).time;
                } catch (ParseException2 e) {
                    Log2.log((Object) ("{%]Gp6" + date), 12, "{%]RGM");
                    return 0;
                }
            }
            final long now = transport.currentTime();
            final long deltaTime = then1.time - then;
            return now + deltaTime;
        }
        // Without "public", only these status codes get the default lifetime.
        if (!publicCacheAllow) {
            switch (r.getStatusCode()) {
                case 200:
                case 203:
                case 206:
                case 300:
                case 301:
                case 410:
                    break;
                default:
                return 0;
            }
        }
        return transport.currentTime()+7200000L; // two hours
    }


    /**
     * Parses parameters of the form key=value separated by the given delimiter;
     * values may be quoted. A key without '=' gets a null value.
     */
    public static void parseHeaderParams(MutableMap destination, String s, boolean doUnquote, char delim) {
        for (int i=0; i < s.length(); ) {
            int comma = s.indexOf(delim, i);
            if (comma < 0) {
                comma = s.length();
            }
            int ix = s.indexOf('=', i);
            if (ix < 0 || ix > comma) {
                ix = comma;
            }
            String key = s.substring(i, ix).trim();
            String value;
            if (ix < comma) {
                int start = ix+1;
                for (; start < comma && Character.isWhitespace(s.charAt(start)); start++) {
                }
                if (start != comma) {
                    if (s.charAt(start)=='"') {
                        TextBuilder sb = new TextBuilder();
                        for (start++; start < s.length(); start++) {
                            char c = s.charAt(start);
                            if (c=='"') {
                                break;
                            }
                            // A backslash takes the next character literally. A trailing backslash
                            // is kept as it is.
                            if (c=='\\' && (start+1 < s.length())) {
                                start++;
                                sb.appendChar2(s.charAt(start));
                            } else {
                                sb.appendChar2(c);
                            }
                        }
                        value = sb.toString();
                        ix = s.indexOf(delim, start);
                        if (ix < 0) {
                            ix = s.length();
                        }
                    } else {
                        value = s.substring(start, comma).trim();
                        ix = comma;
                    }
                } else {
                    value = "";
                    ix = comma;
                }
            } else {
                value = null;
            }
            if (doUnquote) {
                key = PropertyDump.unquote(key);
            }
            destination.put(key, value);
            i=ix+1;
        }
    }

    /** Decodes a form encoded value; values starting with "GZIP" hold gzipped data. */
    public static String decodeBody(String s, char nonc) throws ParseException2 {
        String value;
            // After "GZIP" comes base64 of gzip data, unpacked up to 16 MiB. A failure is rethrown
            // as ParseException2.
            if (s.startsWith("GZIP")) {
                s = s.substring(4);
                OctoBuffer b = new OctoBuffer(StringCodec.base64.decode(s));
                try {
                    value = ByteUtils.gunzip(b, 16*1024*1024).toText();
                } catch(IOException e) {
                    Log2.log(e, "{%]lWt", 138, "{%]RGM");
                    throw new ParseException2(""+e);
                }
            } else {
                // nonc is turned into a space before decoding, as '+' is in form encoding.
                value = StringCodec.decode(s.replace(nonc, ' '));
            }
        return value;
    }


    public static MapCollection parseParams(String s, boolean b2, char c) {
        HashArrayMap b = new HashArrayMap();
        parseHeaderParams(b, s, b2, c);
        return b;
    }

    public static String formatTime(long time) {
        return formatDate(new IsoDateTime(time));
    }

    public static String decodeForm(String s) throws ParseException2 {
        return decodeBody(s, '+');
    }

    public static DateTimeBase parseDate(String s) throws ParseException2 {
        return IsoDateTime.parse(s);
    }
}
