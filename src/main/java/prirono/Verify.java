package prirono;

/**
 * Checks that throw when they fail.
 */
public final class Verify {
    private Verify() {
    }

    public static void state(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void argument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }
}
