package norterex;

/**
 * Reads a text into lines, for the comparison of versions.
 */
public class LineReader4 implements ElementComparator {
}
