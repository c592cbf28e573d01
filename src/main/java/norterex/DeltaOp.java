package norterex;

/**
 * Kinds of buffered edit operations.
 */
enum DeltaOp {
    /**
     * Indicates an open operation in the current edit context (file or
     * directory).
     */
    OPEN, /**
     * Indicates an add operation in the current edit context (file or
     * directory).
     */
    ADD, /**
     * Indicates a property change operation in the current edit context (file or
     * directory).
     */
    CHANGE_PROPERTY
}
