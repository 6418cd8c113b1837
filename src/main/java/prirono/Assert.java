package prirono;

public final class Assert {
    /**
     * Failure logs a ConfigException with a null message and then throws it.
     */
    public static void check(boolean real) {
        if (!real) {
            checkWithMessage(false, null);
        }
    }

    /**
     * Failure is only logged and never throws.
     */
    public static void checkQuiet(boolean someCondition) {
        if (!someCondition) {
            checkQuietWithMessage(false, "{%]HA9");
        }
    }

    public static void checkQuietWithMessage(boolean real, String comment) {
        if (!real) {
            Log2.log(comment, "{%]TMD", "{%]eN+");
        }
    }

    public static void requireNonNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkWithMessage(boolean condition, String message) {
        // The exception is logged before it is thrown.
        if (!condition) {
            ConfigException p = new ConfigException(message);
            Log2.log(p, "{%]TMD", "{%]eN+");
            throw p;
        }
    }
}
