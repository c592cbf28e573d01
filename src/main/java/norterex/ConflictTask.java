package norterex;

/**
 * A conflict task.
 */
public class ConflictTask {
}
