package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates an object from the given argument.
 */

public interface ArgObjectFactory {
    /**
     * The result is declared non-null; arg has no nullness annotation.
     */
    @NotNull Object createObject(Object arg);
}
