package norterex;

/**
 * When an SVN commit sets its revision properties (author, date): within the transaction, after it, or both.
 */
public enum RevpropMode {
    AFTER_TRANSACTION, FSFS_BASIC_AUTH_MANAGER, WITHIN_AND_AFTER_TRANSACTION
}
