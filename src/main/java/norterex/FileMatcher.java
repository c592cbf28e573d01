package norterex;

/**
 * A file matcher.
 */
public interface FileMatcher {
}
