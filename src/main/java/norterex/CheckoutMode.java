package norterex;

/**
 * The kinds of checkout modes.
 */
public enum CheckoutMode {
    CHECK,
    CLEAN,
    MERGE_WITH_LOCAL_CHANGES,
    PRESERVE_LOCAL_CHANGES
}
