package norterex;

/**
 * A branch revisions, as used by GitBranchFetcher.
 */
public class BranchRevisions {
}
