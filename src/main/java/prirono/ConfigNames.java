package prirono;

/**
 * Names of the root elements of node configurations. They are literals, so interned, and can be
 * compared by reference with an element's name.
 */
public final class ConfigNames {
	public static final String SERVER = "server";
	public static final String GRID = "grid";
	public static final String RELAY = "relay";

	private ConfigNames() {
	}
}
