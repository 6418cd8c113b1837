/*
 * Wraps a name that is interned at construction, so equals can compare references, and acts as a
 * StreamFactory2 that builds a DirectoryClient for that name.
 */
package prirono;

public final class InternedName implements StreamFactory2
{
    static final InternedName EMPTY = new InternedName();

    final String name;

    @Override
    public int hashCode()
    {
        // A null name hashes to 2993881, which stays consistent with equals, where two null names
        // compare equal.
        return 2993881 - (name == null ? 0 : name.hashCode());
    }

    InternedName(final String name)
    {
        this.name = name.intern();
    }

    @Override
    public boolean equals(final Object other0)
    {
        return other0 instanceof InternedName && ((InternedName)other0).name == this.name;
    }

    InternedName()
    {
        name = null;
    }

    @Override
    public StreamConnection createStream(final ConfigBase config)
    {
        return new DirectoryClient(config, name);
    }
}
