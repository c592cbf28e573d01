package norterex;

/**
 * Path abbreviator.
 */
public class PathAbbreviator {
}
