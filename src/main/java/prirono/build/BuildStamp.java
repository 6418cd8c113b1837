package prirono.build;

import prirono.collection.util.HashArrayMap;
import prirono.collection.util.MapCollection;
import prirono.util.ByteUtils;
import prirono.util.xml.XmlNode;

/**
 * Instances of this class carry information about a build. Currently that includes information about who built
 * it when and from which recipe.
 * <p/>
 * The fields are public and final, so this class basically serves as a bundle of the fields.
 */
public final class BuildStamp {

    /**
     * The time when the build was built.
     */
    public final long when;

    /**
     * The branch the build was done on.
     */
    public final String branch;

    /**
     * The name of the builder.
     */
    public final String who;

    /**
     * The short name of the "recipe".
     */
    public final String jarname;

    /**
     * The name of the "recipe".
     */
    public final String recipe;

    /**
     * The version of the build.
     */
    public final String version;

    /**
     * The version of the build of the Windows dll.
     */
    public final String vWindowsDll;

    /**
     * The version of the build of the *nix dll.
     */
    public final String vUnixDll;

    /**
     * Tries the exact key, then its lower-case form. Any non-null value is returned as its
     * toString; null comes back only when both keys are absent.
     */
    private static String lookupString(MapCollection params, String name) {
        Object t = params.lookup(name);
        if (t == null) t = params.lookup(name.toLowerCase());
        return t == null ? null : t.toString();
    }

    /**
     * Turns this object into XML so it can be easily marshalled.
     *
     * @return The XML representation of this object.
     */
    public XmlNode toXml() {
        HashArrayMap b = new HashArrayMap();
        // A time of 0 and null fields are left out, so the node holds only the fields that are
        // known.
        if (when != 0) b.put("WHEN", ByteUtils.formatTime(when));
        if (branch != null) b.put("BRANCH", branch);
        if (who != null) b.put("WHO", who);
        if (jarname != null) b.put("JARNAME", jarname);
        if (recipe != null) b.put("RECIPE", recipe);
        if (version != null) b.put("VERSION", version);
        if (vWindowsDll != null) b.put("VWINDOWSDLL", vWindowsDll);
        if (vUnixDll != null) b.put("VUNIXDLL", vUnixDll);
        return new XmlNode("octoBuildStamp", b);
    }

    public BuildStamp(MapCollection params) {
        Object t = params.lookup("WHEN");
        // WHEN is taken only when it is a Long, and only under the upper-case key. Anything else,
        // or no entry, leaves 0.
        when = t instanceof Long ? (Long) t : 0;
        branch = lookupString(params, "BRANCH");
        who = lookupString(params, "WHO");
        jarname = lookupString(params, "JARNAME");
        recipe = lookupString(params, "RECIPE");
        version = lookupString(params, "VERSION");
        vWindowsDll = lookupString(params, "VWINDOWSDLL");
        vUnixDll = lookupString(params, "VUNIXDLL");
    }

    /**
     * Creates the build stamp of this build.
     */
    public BuildStamp() {
        // These are fixed values for this build. None of them is 0 or null, so toXml writes every
        // field.
        when = 1316691931176L;
        branch = "HEAD";
        who = "jdoe";
        jarname = "android-sdk";
        recipe = "android-sdk (dalvik)";
        version = "1109222";
        vWindowsDll = "1003230";
        vUnixDll = "1011050";
    }

    /**
     * Main method that prints the build stamp.
     *
     * @param args ignored
     */
    public static void main(String[] args) {
        // Prints the XML form, because toString delegates to toXml.
        System.out.println(new BuildStamp());
    }

    /**
     * {@inheritdoc}
     *
     * @return {@inheritdoc}
     */
    @Override
    public String toString() {
        return toXml().toString();
    }
}
