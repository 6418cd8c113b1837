package prirono;

public class QueuedPacket {
}
