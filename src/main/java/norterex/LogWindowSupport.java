package norterex;

/**
 * Whether the running instance can open a log window without a path. When it can, a start
 * with {@code --log} and no path hands a "log-window" command to the instance already running.
 */
public final class LogWindowSupport {

    /**
     * Set by the instance that serves the "log-window" command; false until then.
     */
    public static volatile boolean enabled;

    private LogWindowSupport() {
    }
}
