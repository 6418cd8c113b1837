package prirono;

/**
 * Watches a member of a TaskGroup: when the member starts or ends, its status goes to the group.
 * With enqueueFirst false only a failure is passed on.
 */
public final class CloseTask5 implements Runnable {
    final TaskGroup owner;
    private final SocketEndpoint member;
    private final boolean enqueueFirst;

    CloseTask5(TaskGroup owner, SocketEndpoint member, boolean enqueueFirst) {
        this.owner = owner;
        this.member = member;
        this.enqueueFirst = enqueueFirst;
    }

    @Override
    public void run() {
        int code = member.getCode();
        if (enqueueFirst || StatusCodes.isFailureCode(code)) {
            TaskGroup.dispatch(owner, code, null);
        }
    }
}
