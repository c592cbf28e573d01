/*
 * Receives non-null objects one at a time; dummy ignores every object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ObjectConsumer {
    static public ObjectConsumer dummy() {
        return object -> {
            // dummy!
        };
    }

    void consume(@NotNull Object object);
}
