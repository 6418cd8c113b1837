/*
 * Factory interface creating a stream connection from a configuration.
 */
package prirono;

public interface StreamFactory2
{
    StreamConnection createStream(ConfigBase config);
}
