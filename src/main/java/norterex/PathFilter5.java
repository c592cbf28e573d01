package norterex;

/**
 * Filter for path.
 */
public class PathFilter5 {
}
