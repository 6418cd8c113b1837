package prirono;

import prirono.collection.util.MutableMap;

/**
 * A shape by priority: a reserved bitrate, a block time and the most bytes one block may take,
 * shared by the streams with the same id.
 */
public final class ShapingProfile extends ShapedSpec implements SizeProvider {
    final int prio;
    final int reserved;
    final int weightMax;
    final int blockTime;
    final String id;

    ShapingProfile(int prio, int reserved, int weightMax, int blockTime, String id) {
        this.prio = prio;
        this.reserved = reserved;
        this.weightMax = weightMax;
        this.blockTime = blockTime;
        this.id = id;
    }

    @Override
    public SizeProvider open(ManagedTask task) {
        return this;
    }

    /** The reserved bitrate over one block, e.g. 80000 bit/s and 100 ms give 1000 bytes. */
    @Override
    public int size() {
        return (int)Math.min((long)weightMax, Math.max(1L, (long)reserved * blockTime / 8000L));
    }

    @Override
    public int sizeWhen(boolean pad) {
        return size();
    }

    @Override
    public int capacity() {
        return prio;
    }

    @Override
    public int limit() {
        return blockTime;
    }

    @Override
    public void writeTo(MutableMap map) {
        map.put("prio", "" + prio);
        map.put("reserved", "" + reserved);
        map.put("blocktime", "" + blockTime);
        if (weightMax != Integer.MAX_VALUE) {
            map.put("max", "" + weightMax);
        }
        if (id != null) {
            map.put("id", id);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ShapingProfile)) {
            return false;
        }
        ShapingProfile p = (ShapingProfile)other;
        return prio == p.prio && reserved == p.reserved && weightMax == p.weightMax && blockTime == p.blockTime
            && (id == null ? p.id == null : id.equals(p.id));
    }

    @Override
    public int hashCode() {
        return ((prio * 31 + reserved) * 31 + blockTime) * 31 + weightMax + (id == null ? 0 : id.hashCode());
    }
}
