package norterex;

/**
 * A file compare algorithm.
 */
public interface FileCompareAlgorithm {
}
