package norterex;

/**
 * A changeset collection.
 */
public class ChangesetCollection {
}
