/*
 * Chooses how mergePullRequest integrates: rebase, squash merge, or plain merge.
 */
package norterex;

public enum PullRequestMergeMode {
  REBASE,
  SQUASH,
  MERGE
}
