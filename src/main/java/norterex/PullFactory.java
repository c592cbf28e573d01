package norterex;

/**
 * Creates pulls.
 */
public class PullFactory {
}
