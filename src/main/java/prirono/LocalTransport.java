package prirono;

/**
 * Transport between endpoints on this machine, which a LocalOctostreamConnector connects through.
 */
public interface LocalTransport {
}
