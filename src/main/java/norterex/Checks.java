package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Short-hand consistency checks. A failed check is reported through {@link Assertions}: the
 * value checks throw after logging, while {@link #unsupported()} and {@link #unexpected()} only log
 * and let the caller go on.
 * <p>
 * The argument-less {@link #check()}, {@link #verify()}, {@link #init()}, {@link #ensureLoaded()}
 * and {@link #note(String)} only mark places in the code that a consistency check once covered;
 * they have nothing to check at run time.
 */
public final class Checks {

    private Checks() {
    }

    public static void check(boolean value) {
        Assertions.check(value);
    }

    public static void assertTrue(boolean value) {
        Assertions.check(value);
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable T value) {
        Assertions.check(value != null, "Object must not be null!");
        return value;
    }

    @NotNull
    public static <T> T notNull(@Nullable T value) {
        return checkNotNull(value);
    }

    /**
     * Logs that a member without support for the current object was called; the caller goes on.
     */
    public static void unsupported() {
        Assertions.error("Unsupported operation called");
    }

    /**
     * Logs that a state the caller did not expect was reached; the caller goes on.
     */
    public static void unexpected() {
        Assertions.error("Unexpected state reached");
    }

    /**
     * Marks a place that a former consistency check covered; nothing to check at run time.
     */
    public static void check() {
    }

    /**
     * Marks a place that a former consistency check covered; nothing to check at run time.
     */
    public static void verify() {
    }

    /**
     * Marks a place that a former consistency check covered; nothing to check at run time.
     */
    public static void init() {
    }

    /**
     * Marks a place that a former consistency check covered; nothing to check at run time.
     */
    public static void ensureLoaded() {
    }

    /**
     * Keeps a developer note next to the code it is about; nothing to do at run time.
     */
    public static void note(@NotNull String note) {
    }
}
