/*
 * Describable peer holding two HostPort2 addresses; toString gives the non-verbose description,
 * and each subclass decides validity.
 */
package prirono;

import prirono.util.Describable;

public abstract class TrackedPeer implements Describable {

    public HostPort2 first;
    public HostPort2 second;

    @Override
    public final String toString() {
        return describe(false);
    }

    public abstract String describe(boolean verbose);

    public abstract boolean isValid();
}
