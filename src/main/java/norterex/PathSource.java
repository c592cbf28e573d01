package norterex;

/**
 * Path source.
 */
public class PathSource {
}
