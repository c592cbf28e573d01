package norterex;

/**
 * An ancestry index, as used by CommitChangeSet.
 */
public class AncestryIndex {
}
