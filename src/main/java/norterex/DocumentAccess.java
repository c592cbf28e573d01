package norterex;

/**
 * A document access.
 */
public interface DocumentAccess {
}
