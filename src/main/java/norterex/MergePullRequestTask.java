package norterex;

/**
 * Merges a pull request on the hosting provider.
 */
public class MergePullRequestTask {
}
