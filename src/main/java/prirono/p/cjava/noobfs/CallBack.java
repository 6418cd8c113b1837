/*
 * Passes log calls to Log2, with the command argument placed before the level.
 */
package prirono.p.cjava.noobfs;

import prirono.Log2;

public final class CallBack {

    public static void log(final Object message, final int level, final String command, final String invoker) {
        Log2.log(message, command, level, invoker);
    }

}
