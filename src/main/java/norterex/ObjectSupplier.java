/*
 * Callback interface that returns an object, annotated as never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ObjectSupplier<T> {
    @NotNull
    T getObject();
}
