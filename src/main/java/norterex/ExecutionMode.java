package norterex;

/**
 * The kinds of execution modes.
 */
public enum ExecutionMode {
    DUMMY
}
