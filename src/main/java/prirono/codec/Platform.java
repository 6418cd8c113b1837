/*
 * Chooses the PlatformSupport implementation once, when the class is initialized, from the
 * java.version and java.vendor system properties, and hands out that single instance. The class is
 * loaded by name and instantiated reflectively, so only the chosen implementation class is loaded.
 */
package prirono.codec;

import prirono.Log2;

public final class Platform {

    /**
     * Assigned exactly once in the static initializer below and never changed afterwards.
     */
    private static final PlatformSupport instance;
    
    static {
        String ver = System.getProperty("java.version");
        String vendor = System.getProperty("java.vendor");
        try {
            Class cls;
            // Version prefixes are checked before the vendor, so the Android branch is reached
            // only when the version starts with neither "1.5" nor "1.6".
            if (ver.startsWith("1.5")) {
              cls = Class.forName("prirono.codec.e");
            } else if (ver.startsWith("1.6")) {
              cls = Class.forName("prirono.codec.f");
            } else if (vendor.toLowerCase().contains("android")) {
              cls = Class.forName("prirono.codec.d");
            } else {
              // Any unrecognised JVM is logged and then falls back to e, the same class used for
              // "1.5".
              Log2.log((Object) ("{%]2/x" + ver + " " + vendor), 12, "{%]rYW");
              cls = Class.forName("prirono.codec.e");
            }
            // newInstance requires a public no-argument constructor, which d, e and f all have.
            instance = (PlatformSupport)cls.newInstance();
        } catch (Exception e) {
            // A failure here is thrown out of the static initializer, so loading Platform fails
            // and every later use of the class also fails.
            throw new RuntimeException(e);
        }
    }

    public static final PlatformSupport getInstance() { return instance; }
}
