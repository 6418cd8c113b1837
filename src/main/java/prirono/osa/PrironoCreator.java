package prirono.osa;

import prirono.ConfigFactory;
import prirono.Connection2;
import prirono.Log2;
import prirono.MessageSink;

/**
 * Creates the PrironoSystem: a PrironoSystem2 started on its own executor, which uses the given
 * launcher to start the plugin.
 */
public final class PrironoCreator {
    private PrironoCreator() {
    }

    public static PrironoSystem get(PrironoLauncher launcher) {
        Connection2 executor = Connection2.create(ConfigFactory.getInstance(), "osa", 128);
        PrironoSystem2 system = new PrironoSystem2(executor, new MessageSink() {
            public void log(String msg) {
                Log2.info(msg);
            }
        }, "android");
        // The launcher is set before the system starts, so open() always finds it.
        system.setLauncher(launcher);
        executor.start(system);
        return system;
    }
}
