package prirono;

/**
 * Holds one Problem2 target, set once and read back.
 */
public interface TargetHolderInterface {
	void setTarget(Problem2 p);

	Problem2 getTarget();
}
