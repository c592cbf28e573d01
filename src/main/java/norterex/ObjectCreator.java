/*
 * Produces an object without taking any argument; the result may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ObjectCreator {
    @Nullable Object createObject();
}
