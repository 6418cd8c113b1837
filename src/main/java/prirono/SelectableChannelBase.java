package prirono;

public class SelectableChannelBase {
}
