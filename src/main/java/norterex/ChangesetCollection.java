package norterex;

/**
 * The changesets of the checked rows of a change list.
 */
public class ChangesetCollection extends AddResult {
}
