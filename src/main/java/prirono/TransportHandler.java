package prirono;

/**
 * it declares no methods of its own
 *
 */
public interface TransportHandler extends DataListener {
}
