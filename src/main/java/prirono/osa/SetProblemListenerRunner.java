package prirono.osa;

/**
 * Sets the system's problem listener on the executor.
 */
public class SetProblemListenerRunner implements Runnable {
    final PrironoSystem2 system;
    private final ProblemListener listener;

    SetProblemListenerRunner(PrironoSystem2 system, ProblemListener listener) {
        this.system = system;
        this.listener = listener;
    }

    @Override
    public void run() {
        PrironoSystem2.setProblemListenerField(this.system, this.listener);
    }
}
