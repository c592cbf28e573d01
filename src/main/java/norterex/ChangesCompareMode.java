package norterex;

/**
 * The kinds of changes compare modes.
 */
public enum ChangesCompareMode {
    INDEX_VS_HEAD,
    WORKING_TREE_VS_INDEX
}
