/*
 * For each name, builds a CompositeLog over the loggers that both providers return for that name;
 * a new instance is created on every call.
 */
package norterex;

/** @see CompositeLog */
public class CompositeLogProvider implements LoggerProvider {
    private final LoggerProvider l1;
    private final LoggerProvider l2;

    public CompositeLogProvider(LoggerProvider l1, LoggerProvider l2) {
        this.l1 = l1;
        this.l2 = l2;
    }

    @Override
    public Logger2 getLogger(String s) {
        return new CompositeLog(l1.getLogger(s), l2.getLogger(s));
    }

    public LoggerProvider getFirst() {
        return l1;
    }
}
