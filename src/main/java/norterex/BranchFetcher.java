package norterex;

/**
 * A branch fetcher, as passed to GitBranchFetcher.
 */
public interface BranchFetcher {
}
