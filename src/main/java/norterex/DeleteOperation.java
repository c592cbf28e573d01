package norterex;

/**
 * A delete operation.
 */
public abstract class DeleteOperation {
}
