package norterex;

/**
 * The kinds of date modes.
 */
public enum DateMode {
    AFTER_TRANSACTION,
    FSFS_WITHIN_TRANSACTION
}
