package prirono.osa;

/**
 * Told of problems of a PrironoSystem or a StreamPlayer.
 */
public interface ProblemListener {
    void problemOccured(Problem problem);
}
