package prirono;

/**
 * Checks that log and throw when they fail, as Assert does.
 */
public final class Assertions {
    private Assertions() {
    }

    public static void check(boolean condition) {
        Assert.check(condition);
    }

    public static void verify(boolean condition, String message) {
        Assert.checkWithMessage(condition, message);
    }
}
