/*
 * Static logging helpers: level names, per-line prefixes and banner framing for log text,
 * detection of prirono peers from HTTP headers, log configuration XML, log handler URLs, and
 * system and version text. The static initializer builds the banner rule once, and formatLogLine
 * reuses it together with spacer.
 */
package prirono;

import prirono.build.BuildStamp;
import prirono.codec.Platforms;
import prirono.collection.util.HashArrayMap;
import prirono.util.BitUtil;
import prirono.util.PropertyDump;
import prirono.util.TextBuilder;
import prirono.util.xml.XmlNode;

public final class LogFormatter implements LogSink
{

    private static final TextBuilder spacer = new TextBuilder(" ");
    private static final TextBuilder ruleLine = new TextBuilder(72);

    static
    {
        // Builds a row of 17 asterisks and a line separator, then appends the builder to itself
        // twice, doubling it each time, so one row becomes four.
        ruleLine.appendRepeated('*', 17).appendOrNull(System.getProperty("line.separator"));
        ruleLine.appendBuilder(ruleLine);
        ruleLine.appendBuilder(ruleLine);
    }


    public static String levelName(int level)
    {
        String levelName;
        // Only the low 7 bits pick the name, while the fallback shows the full value; for example,
        // 0x85 masks to 5 and gives ERROR.
        switch (level & 0x7F)
        {
            case 5:
                levelName = "ERROR";
                break;
            case 10:
                levelName = "WARNING";
                break;
            case 12:
                levelName = "PROBLEM";
                break;
            case 15:
                levelName = "INFO";
                break;
            case 20:
                levelName = "DEBUG";
                break;
            case 100:
                levelName = "UNIMPORTANT";
                break;
            default:
                levelName = "UNDEFINED(" + level + ")";
        }

        return levelName;
    }


    public static void formatLogLine(StringTransformer formatter, TextBuilder out, String serverIp, String clientIp, int flags)
    {
        TextBuilder prefix = new TextBuilder(29);
        
        prefix.appendChar2('[');                
        if (serverIp != null) prefix.appendText(serverIp);

        formatter.transform(prefix);
        prefix.appendRepeated(' ', Math.max(0, 10 - (prefix.length() - 1)));
        if (clientIp != null) prefix.appendText(clientIp);

        formatter.transform(prefix);
        // The client column then pads the text after '[' to 15 characters; for example, client
        // "5.6" makes length 14, so 2 spaces are added.
        prefix.appendRepeated(' ', Math.max(0, 15 - (prefix.length() - 1)));
        prefix.appendText("]  ");
        
        // Flag 0x10000 first turns newlines into spaces, folding the text onto one line before
        // prefixes are added.
        if ((flags & 0x10000) != 0)
        {
            out.replaceCharWith('\n', spacer);
        }
        // Each remaining line gets the prefix after its newline, and the first line gets it
        // through the insert at position 0.
        out.replaceCharWith('\n', prefix); 
        out.insert(0, prefix);        
           
        // Flag 0x800 wraps the text in the rule banner, adding a newline first if needed so the
        // closing rule starts on its own line.
        if ((flags & 0x800) != 0)
        {
            out.insert(0, ruleLine);            
            if (out.lastChar() != '\n') out.appendChar2('\n');
            out.appendBuilder(ruleLine);
            out.truncate(1);
        }
    }


    public static boolean isPrironoClient(HttpResponse res)
    {
        // Counts as prirono when a Prirono-Receiver header exists, or when Server or, failing
        // that, User-Agent starts with "prirono" in any case.
        boolean result = true;
        if (res.getHeader("Prirono-Receiver") == null)
        {
            String h = res.getHeader("Server");
            if (h == null || !h.toLowerCase().startsWith("prirono"))
            {
                h = res.getHeader("User-Agent");
                if (h == null || !h.toLowerCase().startsWith("prirono"))
                {
                    result = false;
                }
            }
        }

        return result;
    }


    public static XmlNode buildLogConfig(boolean logConsole, boolean logFile, boolean logServer, int rateLimit, long mask)
    {
        XmlNode log = new XmlNode("log");
        log.setAttribute("type", "NORMAL");
        log.setAttribute("ratelimit", rateLimit + "");
        log.setAttribute("mask", mask + "");
        // The server, console and file children are added only when at least one output is
        // enabled; each child records its own flag.
        if (logConsole || logFile || logServer)
        {
            XmlNode server = new XmlNode("server");
            server.setAttribute("useold", "true");
            server.setAttribute("enabled", logServer + "");
            log.addChild(server);

            XmlNode console = new XmlNode("console");
            console.setAttribute("enabled", logConsole + "");
            log.addChild(console);

            XmlNode file = new XmlNode("file");
            file.setAttribute("enabled", logFile + "");
            log.addChild(file);
        }

        return log;
    }


    public static Url[] createHandlers(ConfigBase config)
    {
        return new Url[] { createNormalHandler(config) };
    }


    public static String describeSystem()
    {
        TextBuilder info = new TextBuilder();

        info.appendText("System properties:\n");
        // Passes a list of property names to PropertyDump along with the full system properties.
        info.appendText(PropertyDump.dump(System.getProperties(), true, "java.io.tmpdir,line.separator,user.name,user.dir,user.home"));

        info.appendText("JDK build: ").appendText(Platforms.getJavaVersion()).appendChar('\n');
        info.appendText("JVM args: ").appendText(Platforms.getExtraInfo());

        return info.toString();
    }


    public static final int extractLowNibble(int crc)
    {
        return BitUtil.reverseBits(crc, Integer.SIZE) & 0xf;
    }
    

    /**
     * The version of this build, for example "1109222".
     */
    public static String version()
    {
        return new BuildStamp().version;
    }


    /**
     * Builds an http URL to /log/normal/ with no arguments, aimed at the address the config
     * creates for "log" on port 80.
     */
    public static Url createNormalHandler(ConfigBase config)
    {
        HashArrayMap args = new HashArrayMap();
        UrlAddress addr = new UrlAddress("/log/normal/", args);
        HostPort server = config.createAddress("log", 80, false);
        return new Url("http", server, addr);
    }
}
