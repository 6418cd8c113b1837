package prirono.osa;

/**
 * Gets time information of an on-demand stream; a value the plugin did not send is -1.
 */
public interface OnDemandOctoTimeListener {
    void gotOctoTime(long wallclock, long starttime, long currenttime, long endtime, long permille,
            long skippedBytes, long mediaIndex, long mediaSize, long fileSize, long byteOffset,
            long headerSize, long writtenBytes);
}
