package norterex;

/**
 * Task that handles path.
 */
public class PathTask {
}
