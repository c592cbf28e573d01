package norterex;

/**
 * The kinds of command runs.
 */
public enum CommandRun {
    LOG
}
