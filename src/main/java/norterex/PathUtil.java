package norterex;

/**
 * Helpers for path.
 */
public enum PathUtil {
    INDEX, REF_TREE
}
