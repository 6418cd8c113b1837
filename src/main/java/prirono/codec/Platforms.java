/*
 * Static facade over the single platform instance: every method except getJavaVersion and asIs
 * forwards unchanged to the PlatformSupport chosen by Platform. The first use of this class forces
 * Platform's static initializer to run, so a failure to pick a platform shows up here as a
 * class-initialization error.
 */
package prirono.codec;

import prirono.ConnectionFactory4;
import prirono.ConnectionFactory6;
import prirono.util.TextAppender;
import prirono.util.xml.XmlElement2;

public final class Platforms {

    private static final PlatformSupport platform;

    static {
        // Caches Platform's instance once; because Platform also never replaces it, both classes
        // always refer to the same object.
        platform = Platform.getInstance();
    }

    public static String getJavaVersion() {
        // Reads the system properties directly, e.g. "SomeVendor 1.6.0_26", without going through
        // the platform.
        return System.getProperty("java.vendor") + " " + System.getProperty("java.version");
    }

    public static void reportError(TextAppender writer, Throwable t) {
        platform.reportError(writer, t);
    }

    public static String getTimeSource() {
       return platform.getTimeSource();
    }
    
    public static String getPlatformDescription() {
      return platform.getPlatformDescription();
    }

    public static long getTimeMillis() {
        // The meaning of the result depends on the platform: wall-clock milliseconds by default,
        // but elapsed nanoTime in milliseconds for d and e.
        return platform.getTimeMillis();
    }

    public static String getExtraInfo() {
      return platform.getExtraInfo();
    }
    
    public static ConnectionFactory6 createSink() {
      // May return null when the platform in use offers no sink.
      return platform.createSink();
    }
    
    public static ConnectionFactory4 createBuffer(XmlElement2 config, int capacity) {
      return platform.createBuffer(config, capacity);
    }
    
    public static String dumpThread(Thread t) {
      return platform.dumpThread(t);
    }

    public static long getHeapUsed() {
        return platform.getHeapUsed();
    }

    public static String getHostInfo() {
        return platform.getHostInfo();
    }

    /**
     * Returns its argument unchanged; null stays null.
     */
    public static String asIs(String input) { return input; }

}
