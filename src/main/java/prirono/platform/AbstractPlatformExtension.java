/*
 * Abstract StreamFactory subclass that declares no members of its own.
 */
package prirono.platform;

import prirono.StreamFactory;

public abstract class AbstractPlatformExtension extends StreamFactory {

}
