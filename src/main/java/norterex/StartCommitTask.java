package norterex;

/**
 * Start commit task.
 */
public class StartCommitTask {
}
