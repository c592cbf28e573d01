package norterex;

/**
 * GMDOC MergePullRequestTask.
 */
public class MergePullRequestTask {
}
