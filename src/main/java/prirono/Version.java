package prirono;

/**
 * The numbers of a bitrate shape: major is bytes per ms, minor the bytes of one block and patch
 * the ms of one block.
 */
public final class Version implements SizeProvider {
    final int major;
    final int minor;
    final int patch;

    Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public int size() {
        return minor;
    }

    /** With pad a block is always full; otherwise it holds what the rate gives in its time. */
    @Override
    public int sizeWhen(boolean pad) {
        return pad ? minor : Math.min(minor, major * patch);
    }

    @Override
    public int capacity() {
        return major;
    }

    @Override
    public int limit() {
        return patch;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Version)) {
            return false;
        }
        Version v = (Version)other;
        return major == v.major && minor == v.minor && patch == v.patch;
    }

    @Override
    public int hashCode() {
        return (major * 31 + minor) * 31 + patch;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
