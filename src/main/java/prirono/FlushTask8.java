package prirono;

/**
 * The first task of a StateMachine: runs its onStart hook when the machine finishes.
 */
public final class FlushTask8 implements Runnable {
    final StateMachine owner;

    FlushTask8(StateMachine owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.onStart();
    }
}
