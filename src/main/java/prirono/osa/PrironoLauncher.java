package prirono.osa;

/**
 * Starts the Prirono plugin for a system; the system learns the plugin's port through setPort.
 */
public interface PrironoLauncher {
    void launchPrironoPlugin(PrironoSystem system);
}
