package prirono;

import prirono.util.TextBuilder;

/**
 * Transforms text collected in a builder.
 */
public interface StringTransformer {
    /**
     * Both constants are set once, when the interface is initialized. DEFAULT is an
     * IdentityFilter.
     */
    StringTransformer DEFAULT = new IdentityFilter();
    boolean ENABLED = CodeTable.isSupported();
    TextBuilder transform(TextBuilder source);
}
