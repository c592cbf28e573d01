package norterex;

/**
 * The kinds of direct executors.
 */
public enum DirectExecutor {
    INSTANCE
}
