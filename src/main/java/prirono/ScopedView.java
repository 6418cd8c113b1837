package prirono;

/**
 * A view of a ScopedSession for display.
 */
public final class ScopedView {
    final ScopedSession session;

    ScopedView(ScopedSession session) {
        this.session = session;
    }

    @Override
    public String toString() {
        return String.valueOf(session.scope);
    }
}
