/*
 * Passes each error or fatal report to two ThrowableLoggers in turn, l1 first; if l1 throws, l2 is
 * not called.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompositeThrowableLogger implements ThrowableLogger {
    private final ThrowableLogger l1;
    private final ThrowableLogger l2;

    public CompositeThrowableLogger(@NotNull ThrowableLogger l1, @NotNull ThrowableLogger l2) {
        this.l1 = l1;
        this.l2 = l2;
    }

    @Override
    public void error(String message, Throwable t) {
        l1.error(message, t);
        l2.error(message, t);
    }

    @Override
    public void fatal(String message, Throwable t) {
        l1.fatal(message, t);
        l2.fatal(message, t);
    }
}
