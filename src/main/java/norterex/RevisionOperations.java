package norterex;

/**
 * Revision operations.
 */
public interface RevisionOperations {
}
