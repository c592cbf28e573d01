/*
 * Receives a pair of non-null objects in a single call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ObjectBiConsumer {
    void consume(@NotNull Object object1, @NotNull Object object2);
}
