/*
 * StringTransformer that returns the given text builder unchanged.
 */
package prirono;

import prirono.util.TextBuilder;

public final class IdentityFilter implements StringTransformer {
    @Override
    public TextBuilder transform(TextBuilder str) {
        return str;
    }
}
