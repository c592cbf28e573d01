package norterex;

/**
 * Task.
 */
public interface Task3 {
}
