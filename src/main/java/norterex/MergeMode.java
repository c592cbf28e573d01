/*
 * Selects how performFinish integrates a branch when it is finished.
 */
package norterex;

public enum MergeMode {
  MERGE,
  SQUASH,
  REBASE;
}
