package norterex;

/**
 * A file compare pair.
 */
public interface FileComparePair {
}
