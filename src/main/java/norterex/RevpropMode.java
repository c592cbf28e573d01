package norterex;

/**
 * TODO_DOC
 */
public enum RevpropMode {
    AFTER_TRANSACTION, FSFS_BASIC_AUTH_MANAGER, WITHIN_AND_AFTER_TRANSACTION
}
