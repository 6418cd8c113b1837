package prirono;

/**
 * What a Session or a ServiceContext is asked to open a channel for.
 */
public interface ChannelRequest {
}
