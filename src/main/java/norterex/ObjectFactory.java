/*
 * Produces a non-null instance of T without taking any argument.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ObjectFactory<T> {
    @NotNull T createObject();
}
