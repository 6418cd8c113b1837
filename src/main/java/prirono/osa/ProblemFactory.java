package prirono.osa;

import java.io.IOException;

/**
 * Builds the problems of the socket connection to the plugin.
 */
final class ProblemFactory {
    private ProblemFactory() {
    }

    /**
     * The plugin closed the connection, or it could not be made.
     */
    static ProblemDetails connectionClosedProblem() {
        return new ProblemDetails().addProblem("connectionclosed");
    }

    /**
     * The plugin refused the connection; the given details, read from its deny message, get the
     * "refused" id added.
     */
    static ProblemDetails refusedProblem(ProblemDetails details) {
        return details.addProblem("refused");
    }

    static ProblemDetails fromIOException(IOException e) {
        return new ProblemDetails().addProblemWithArgs("ioerror", new String[] { String.valueOf(e.getMessage()) });
    }
}
