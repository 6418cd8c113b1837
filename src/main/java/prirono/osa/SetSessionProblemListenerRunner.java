package prirono.osa;

/**
 * Sets a player session's problem listener on the executor.
 */
public class SetSessionProblemListenerRunner implements Runnable {
    final SessionBase session;
    private final ProblemListener listener;

    SetSessionProblemListenerRunner(SessionBase session, ProblemListener listener) {
        this.session = session;
        this.listener = listener;
    }

    @Override
    public void run() {
        SessionBase.assignListener(this.session, this.listener);
    }
}
