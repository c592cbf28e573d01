package norterex;

/**
 * A branch collector, as used by CommitAction2.
 */
public class BranchCollector {
}
