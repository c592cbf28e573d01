/*
 * Logger that forwards every trace, debug, info, warn, error and fatal call to two loggers, first
 * l1 and then l2, with the same arguments. Level checks consult l1 alone. Logging through one
 * instance therefore writes to both targets.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class CompositeLog implements Logger2 {
    /**
     * Receives each call first; its level settings also answer every is*Enabled query.
     */
    private final Logger2 l1;
    /**
     * Receives each call second; if l1 throws, the call never reaches l2.
     */
    private final Logger2 l2;

    public CompositeLog(@NotNull Logger2 l1, @NotNull Logger2 l2) {
        this.l1 = l1;
        this.l2 = l2;
    }

    @Override
    public void trace(Object o) {
        l1.trace(o);
        l2.trace(o);
    }

    @Override
    public void trace(LogMessage message) {
        l1.trace(message);
        l2.trace(message);
    }

    @Override
    public void trace(Object o, Throwable t) {
        l1.trace(o, t);
        l2.trace(o, t);
    }

    @Override
    public void debug(Object o) {
        l1.debug(o);
        l2.debug(o);
    }

    @Override
    public void debug(LogMessage message) {
        l1.debug(message);
        l2.debug(message);
    }

    @Override
    public void debug(Object o, Throwable t) {
        l1.debug(o, t);
        l2.debug(o, t);
    }

    @Override
    public void trace(LogMessage message, Throwable t) {
        l1.trace(message, t);
        l2.trace(message, t);
    }

    @Override
    public void error(Object o) {
        l1.error(o);
        l2.error(o);
    }

    @Override
    public void error(Object o, Throwable t) {
        l1.error(o, t);
        l2.error(o, t);
    }

    @Override
    public void fatal(Object o) {
        l1.fatal(o);
        l2.fatal(o);
    }

    @Override
    public void fatal(Object o, Throwable t) {
        l1.fatal(o, t);
        l2.fatal(o, t);
    }

    @Override
    public void info(Object o) {
        l1.info(o);
        l2.info(o);
    }

    @Override
    public void info(Object o, Throwable t) {
        l1.info(o, t);
        l2.info(o, t);
    }

    // Level checks are answered by the first logger only.
    @Override
    public boolean isTraceEnabled() {
        // If l1 has trace disabled, callers that check first skip tracing even when l2 would have
        // accepted it.
        return l1.isTraceEnabled();
    }

    @Override
    public boolean isDebugEnabled() {
        return l1.isDebugEnabled();
    }

    @Override
    public boolean isInfoEnabled() {
        return l1.isInfoEnabled();
    }

    @Override
    public boolean isWarnEnabled() {
        return l1.isWarnEnabled();
    }

    @Override
    public boolean isErrorEnabled() {
        return l1.isErrorEnabled();
    }

    @Override
    public boolean isFatalEnabled() {
        return l1.isFatalEnabled();
    }

    @Override
    public void warn(Object o) {
        l1.warn(o);
        l2.warn(o);
    }

    @Override
    public void warn(Object o, Throwable t) {
        l1.warn(o, t);
        l2.warn(o, t);
    }
}
