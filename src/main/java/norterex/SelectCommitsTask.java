package norterex;

/**
 * Select commits task.
 */
public class SelectCommitsTask {
}
