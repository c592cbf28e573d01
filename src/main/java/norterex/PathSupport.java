package norterex;

/**
 * Path support.
 */
public class PathSupport {
}
