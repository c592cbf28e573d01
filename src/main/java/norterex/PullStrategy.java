package norterex;

/**
 * MERGE_ONLY comes from MergeType.MERGE. RESET moves the local branch to the remote tip
 * instead of merging or rebasing.
 */
enum PullStrategy {
  MERGE_ONLY,
  MERGE_COMMIT,
  REBASE,
  RESET
}
