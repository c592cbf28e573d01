package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Typed null checks: unlike {@link Assertions#checkNotNull(Object)}, the checked value comes back
 * with its own type, so callers can use it inline without a cast.
 */
public final class NullChecks {

    private NullChecks() {
    }

    /**
     * Returns the value, or fails through {@link Assertions} (which logs the failure) when it is
     * null.
     */
    @NotNull
    public static <T> T checkNotNull(@Nullable T value) {
        Assertions.check(value != null, "Object must not be null!");
        return value;
    }
}
