package prirono;

/**
 * Short names for the checks in Assert: check throws on failure, expect and verify only log.
 */
public final class Checks {
    public static void check(boolean condition) {
        Assert.check(condition);
    }

    public static void check(boolean condition, String message) {
        Assert.checkWithMessage(condition, message);
    }

    public static void checkWithMessage(boolean condition, String message) {
        Assert.checkWithMessage(condition, message);
    }

    public static void expect(boolean condition) {
        Assert.checkQuiet(condition);
    }

    public static void expect(boolean condition, String message) {
        Assert.checkQuietWithMessage(condition, message);
    }

    public static void verify(boolean condition) {
        Assert.checkQuiet(condition);
    }
}
