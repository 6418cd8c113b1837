/*
 * Records at most one ProblemDetails for an object with a pending-listener lifecycle. Later
 * reports are ignored, so the first cause set before a shutdown is the one getProblem returns.
 */
package prirono.osa;

import prirono.PendingListenerBase;

public class ProblemHolder extends PendingListenerBase {
    private ProblemDetails problem;

    public final ProblemDetails getProblem() {
        return this.problem;
    }

    // Only the first problem reported is kept.
    protected final void setProblem(ProblemDetails problem) {
        if (this.problem == null) {
            this.problem = problem;
        }

    }
}
