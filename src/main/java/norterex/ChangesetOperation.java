package norterex;

/**
 * A changeset operation.
 */
public abstract class ChangesetOperation {
}
