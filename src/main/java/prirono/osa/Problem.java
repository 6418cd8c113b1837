package prirono.osa;

/**
 * A problem reported by the Prirono system: a set of problem ids, each with an ordered list of
 * string arguments.
 */
public interface Problem {
    boolean hasProblemId(String problemId);

    int numArguments(String problemId);

    String getArgument(String problemId, int index);

    boolean isEmpty();
}
