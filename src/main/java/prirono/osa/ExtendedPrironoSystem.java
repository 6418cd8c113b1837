package prirono.osa;

/**
 * The PrironoSystem that the launcher drives.
 */
public interface ExtendedPrironoSystem extends PrironoSystem {
}
