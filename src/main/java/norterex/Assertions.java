/*
 * Checks conditions and reports problems through one replaceable handler. A failed check builds an
 * exception, passes it with the label "Bug occurred" to the handler's error method, and then
 * throws it. error, exception and fatal only log and never throw. The handler is created lazily by
 * getHandler unless setHandler supplied one first.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Assertions {

    /**
     * Every static method reads this through getHandler; after setHandler(null), the next
     * getHandler call creates a fresh default logger again.
     */
    private static ThrowableLogger handler;

    public static ThrowableLogger getHandler() {
        if (handler == null) {
            handler = new StderrThrowableLogger();
        }
        return handler;
    }

    public static void setHandler(ThrowableLogger handler) {
        Assertions.handler = handler;
    }

    // preconditions

    @NotNull
    public static <T> T checkNotNull(@Nullable T obj) {
        // This overload fails through check and throws RegistrationException, while the
        // two-argument overload goes through checkMessage and throws AssertFailedException.
        Assertions.check(obj != null, "Object must not be null!");
        return obj;
    }

    @NotNull
    public static <T> T checkNotNull(@Nullable T obj, String message) {
        Assertions.checkMessage(obj != null, message);
        return obj;
    }

    @NotNull
    public static Object checkNotNullWithContext(@Nullable Object obj, String message) {
        Assertions.check(obj != null, "Object must not be null: " + message);
        return obj;
    }

    public static void checkEquals(int i1, int i2) {
        Assertions.check(i1 == i2, i1 + " != " + i2);
    }

    public static void check(boolean value) {
        Assertions.check(value, "");
    }

    public static void check(boolean value, String message) {
        if (value) return;
        // The exception is logged before it is thrown, so the failure is recorded even when a
        // caller catches it.
        RegistrationException e = newBugException(message);
        Assertions.log("Bug occurred", e);
        throw e;
    }

    public static void checkMessage(boolean value, @NotNull String message) {
        if (value) return;
        AssertFailedException e = new AssertFailedException(message);
        Assertions.log("Bug occurred", e);
        throw e;
    }

    // exceptions

    public static void error(String message) {
        Assertions.log("Error occurred", newBugException(message));
    }

    public static void exception(Throwable e) {
        Assertions.log("Exception occurred", e);
    }

    public static void log(String message, Throwable e) {
        Assertions.getHandler().error(message, e);
    }

    // fatal

    public static void fatal(Throwable e) {
        Assertions.getHandler().fatal("Fatal exception occurred", e);
    }

    private static RegistrationException newBugException(String message) {
        // A null message becomes an empty string, so the exception never gets null as its message.
        return new RegistrationException(message != null ? message : "");
    }
}
