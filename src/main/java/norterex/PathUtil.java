package norterex;

/**
 * TODO_DOC
 */
public enum PathUtil {
    INDEX, REF_TREE
}
