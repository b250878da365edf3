/*
 * Class-info provider that supports no class: supports always returns false, and infoFor always
 * throws IllegalStateException, so callers must check supports first.
 */
package app.core;

public final class NullClassProvider implements ClassInfoProvider  {
    @Override
    public final ClassInfo infoFor(Class<?> cls) {
        throw new IllegalStateException("This should never be called.");
    }

    @Override
    public final boolean supports(Class<?> cls) {
        return false;
    }
}
