/*
 * Maps integer status codes to text and classifies them by range: 10000–39999 is running,
 * 40000–69999 is failure, and 70000 and up is stopping. The bands 30000–39999, 60000–69999 and
 * 90000 and up are reserved. describeCode first checks a fixed table and then a registry of names
 * that register fills with codes taken from a counter. The registry is shared static state, and
 * every access to it is guarded by LOCK.
 */
package prirono;

import prirono.collection.util.HashArrayMap;
import prirono.util.IntCounter;

public final class StatusCodes
{
    /**
     * Guards every read and write of registry.
     */
    private static final MonitorLock LOCK = MonitorLock.create("{%]2wm");
    /**
     * Maps Integer codes to the names passed to register; a name may be null.
     */
    private static final HashArrayMap registry = new HashArrayMap();
    /**
     * Registered codes come from this counter, which is seeded at 50000, a value inside the
     * failure range that isFailureCode checks.
     */
    private static final IntCounter codes = new IntCounter(50000);

    /**
     * Known fixed codes are resolved by the switch. Any other code falls to the registry lookup
     * and then to range-based text.
     */
    public static String describeCode(final int code)
    {
        String description;
        switch (code)
        {
        case 40001:
            description = "Ok";
            break;
        case 40002:
            description = "Busy";
            break;
        case 40003:
            description = "Not found";
            break;
        case 40004:
            description = "Stop called";
            break;
        case 40006:
            description = "Version in other end too new";
            break;
        case 40007:
            description = "Version in other end too old";
            break;
        case 40008:
            description = "Could not download";
            break;
        case 40009:
            description = "Invalid link";
            break;
        case 40010:
            description = "Internal streaming exception";
            break;
        case 40011:
            description = "External streaming exception";
            break;
        case 40012:
            description = "Write error";
            break;
        case 40013:
            description = "Read error";
            break;
        case 40014:
            description = "File IO error";
            break;
        case 40015:
            description = "Connect problem";
            break;
        case 40016:
            description = "Invalid file";
            break;
        case 40017:
            description = "DNS lookup failed";
            break;
        case 40018:
            description = "Aborted";
            break;
        case 40019:
            description = "Internal server error";
            break;
        case 40020:
            description = "IP filter denial";
            break;
        case 40021:
            description = "No data";
            break;
        case 40022:
            description = "Insufficient downstream";
            break;
        case 40023:
            description = "Initialization failed";
            break;
        case 40024:
            description = "Connection was reset";
            break;
        case 40025:
            description = "Internal error";
            break;
        case 40027:
            description = "Communication impossible";
            break;
        case 40028:
            description = "No compatible version";
            break;
        case 40029:
            description = "Generic error";
            break;
        case 40030:
            description = "User answer yes";
            break;
        case 40031:
            description = "User answer no";
            break;
        case 40032:
            description = "User answer ok";
            break;
        case 40033:
            description = "User answer cancel";
            break;
        case 40034:
            description = "Invalid password";
            break;
        case 40035:
            description = "Already connected";
            break;
        case 40036:
            description = "Superseded by another object";
            break;
        case 40037:
            description = "Parse error";
            break;
        case 40038:
            description = "File is closed";
            break;
        case 40039:
            description = "File does not exist";
            break;
        case 40040:
            description = "Not enough data";
            break;
        case 40041:
            description = "Data integrity error";
            break;
        case 40042:
            description = "Wrapper shutdown ok";
            break;
        case 40043:
            description = "Must restart";
            break;
        case 40044:
            description = "Signature error";
            break;
        case 40045:
            description = "Something needed was already shutdown";
            break;
        case 40100:
            description = "Connect failed";
            break;
        case 40102:
            description = "Socket exception";
            break;
        case 40103:
            description = "Disconnected";
            break;
        case 40104:
            description = "Protocol error.";
            break;
        case 40105:
            description = "Timeout";
            break;
        case 40106:
            description = "Bind error";
            break;
        case 40107:
            description = "Socket fatal error";
            break;
        case 40108:
            description = "Proxy authorization failed";
            break;
        case 40109:
            description = "Authorization failed";
            break;
        case 40110:
            description = "Initialization of ssl context failed";
            break;
        case 40120:
            description = "Shutdown after linger";
            break;
        case 40121:
            description = "Proxy examination failed";
            break;
        case 40122:
            description = "Connected for too long";
            break;
        case 40123:
            description = "End of stream";
            break;
        case 40124:
            description = "Too far behind in stream";
            break;
        case 40125:
            description = "Not needed";
            break;
        case 40126:
            description = "No source signal";
            break;
        case 40127:
            description = "Ping failed";
            break;
        case 40128:
            description = "Should retry";
            break;
        case 40129:
            description = "Not started, shutdown called";
            break;
        case 40130:
            description = "Sync failed";
            break;
        case 40131:
            description = "Perhaps ok";
            break;
        case 40132:
            description = "Congestion in TCP connect state";
            break;
        case 40133:
            description = "Too much data";
            break;
        // Codes 10000–10007 fall within isRunningCode's range.
        case 10000:
            description = "Running:Ok";
            break;
        case 10001:
            description = "Running:Not initialized";
            break;
        case 10002:
            description = "Running:Lingering";
            break;
        case 10003:
            description = "Running:Not started";
            break;
        case 10004:
            description = "Running:Started";
            break;
        case 10005:
            description = "Running:Starting";
            break;
        case 10006:
            description = "Running:Paused";
            break;
        case 10007:
            description = "Running:Stopping";
            break;
        // Codes 70000 and 70001 fall within isStoppingCode's range.
        case 70000:
            description = "Stopping:Ok";
            break;
        case 70001:
            description = "Stopping:Error";
            break;
        default:
            boolean registered;
            // contains and lookup run under one lock, so both see the same registry state.
            synchronized (LOCK)
            {
                // contains separates a code registered with a null name from a code never
                // registered, and both give a null lookup.
                registered = registry.contains(new Integer(code));
                description = (String) registry.lookup(new Integer(code));
            }
            // Without a stored name, unregistered codes outside the reserved bands are logged and
            // described as "unknown"; the rest get text by range. Examples: 45000 gives "unknown";
            // 35000 gives "User/registered running code 35000"; 95000 gives the stopping text;
            // 60500, being neither running nor stopping, gives the shutdown text.
            if ((description == null))
                if (!isReservedCode(code) && !registered)
                {
                    Log2.log((Object) ("{%]Ghz" + code), 5, "{%]2wm");
                    description = "unknown";
                }
                else if (isRunningCode(code))
                    description = "User/registered running code " + code;
                else if (isStoppingCode(code))
                    description = "User/registered stopping status code " + code;
                else
                    description = "User/registered shutdown code " + code;
        }
        return description;
    }

    public static boolean isReservedCode(final int code)
    {
        // Three bands: 30000–39999, 60000–69999 and 90000 and up. For example, 39999 is true while
        // 40000 and 70000 are false.
        return code >= 30000 && code < 40000 || code >= 60000 && code < 70000 || code >= 90000;
    }

    public static boolean isOkCode(final int code)
    {
        // Only 40001 counts as Ok; every other code, including the running ones, returns false.
        return code == 40001;
    }

    public static int register(final String name)
    {
        // The counter increment happens outside the lock; only the map put is guarded.
        final int code = codes.incrementAndGet();
        synchronized (LOCK)
        {
            // Each call gets a new code, so registering the same name twice yields two distinct
            // codes.
            registry.put(Integer.valueOf(code), name);
        }
        return code;
    }

    public static boolean isFailure(final StatusReport status)
    {
        return isFailureCode(status.getCode());
    }

    public static boolean isRunning(final StatusReport status)
    {
        return isRunningCode(status.getCode());
    }
    
    public static boolean isStoppingCode(final int code)
    {
        // There is no upper bound, so the reserved 90000-and-up band also counts as stopping.
        return code >= 70000;
    }

    public static boolean isRunningCode(final int code)
    {
        // 10000–39999 inclusive of 10000, which also covers the reserved 30000 band.
        return code >= 10000 && code < 40000;
    }

    public static boolean isOk(final StatusReport status)
    {
        return isOkCode(status.getCode());
    }

    /**
     * Returns the report's own message, not the text describeCode would give for its code.
     */
    public static String describeStatus(final StatusReport status)
    {
        return status.getMessage();
    }

    public static boolean isFailureCode(final int code)
    {
        // 40000 up to but not including 70000. For example, 40105 is true, while 39999 and 70000
        // are false.
        return code >= 40000 && code < 70000;
    }

    /**
     * An HTTP status of 1xx.
     */
    public static boolean isInformational(final int httpStatus)
    {
        return httpStatus >= 100 && httpStatus < 200;
    }

    /**
     * An HTTP status of 3xx.
     */
    public static boolean isRedirect(final int httpStatus)
    {
        return httpStatus >= 300 && httpStatus < 400;
    }
}
