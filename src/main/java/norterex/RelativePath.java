package norterex;

/**
 * Relative path.
 */
public class RelativePath {
}
