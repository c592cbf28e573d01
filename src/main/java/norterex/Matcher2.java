package norterex;

/**
 * Finds the origin of lines in another version of a file.
 */
public interface Matcher2 {
}
