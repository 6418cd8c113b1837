/*
 * Formats and parses date-times in ISO layout. A value is built either by parsing text through
 * DateParser or from milliseconds since 1970, and the parse path checks that the parsed zone
 * offset is zero.
 */
package prirono.util;

import prirono.Assert;

//-------------------------------------------------------------------------------------------------------------------
public final class IsoDateTime extends DateTimeBase {

    public static DateTimeBase parse(String date) throws ParseException2 {
        return new IsoDateTime(new DateParser(date));
    }

    IsoDateTime(DateParser parser) throws ParseException2 {
        super(parser, 0);
        Assert.check(zoneOffset == 0);//no timezones in ISO format
    }

    public IsoDateTime(long msecSince1970) {
        super(msecSince1970, 0);
    }

    /**
     * Picks the shortest pattern that still shows every nonzero field. For example, 10:30 with
     * zero seconds and millis yields yyyy-MM-dd'T'HH:mm, midnight yields only the date, and any
     * nonzero millis forces the full form.
     */
    @Override
    protected String pattern() {
        if (millis != 0) return "yyyy-MM-dd'T'HH:mm:ss.SSS";
        if (seconds != 0) return "yyyy-MM-dd'T'HH:mm:ss";
        if (minutes != 0 || hours != 0) return "yyyy-MM-dd'T'HH:mm";
        return "yyyy-MM-dd";
    }
}
