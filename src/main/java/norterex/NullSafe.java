/*
 * Returns x when it is not null, otherwise y, without checking y.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NullSafe {
    @NotNull
    public static Object firstNonNull(@Nullable final Object x, @NotNull final Object y) {
        Object result = x != null ? x : y;
        return result;
    }
}
