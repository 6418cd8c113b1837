package prirono;

public class ChunkWriteTask {
}
