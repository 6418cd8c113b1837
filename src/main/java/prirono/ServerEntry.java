/*
 * Immutable record tying a name and an index to a SegmentPolicy, with all fields public and final.
 */
package prirono;

public final class ServerEntry{
    public final String name;
    public final SegmentPolicy descriptor;
    public final int index;

	public ServerEntry(String name, SegmentPolicy descriptor,int index){
        this.name = name;
        this.descriptor = descriptor;
        this.index = index;
    }
}
