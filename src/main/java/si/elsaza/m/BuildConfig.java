package si.elsaza.m;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
