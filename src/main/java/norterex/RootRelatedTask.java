package norterex;

/**
 * Task that handles root related.
 */
public class RootRelatedTask {
}
