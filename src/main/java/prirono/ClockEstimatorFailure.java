package prirono;

/**
 * The OS clock jumped, so it cannot be followed for now.
 */
public final class ClockEstimatorFailure extends Exception {
	ClockEstimatorFailure() {
		super("OS clock went bad");
	}
}
