/*
 * Lists three states: no merge, a merge, or a rebase.
 */
package norterex;

public enum MergeState
{
  NONE, MERGE, REBASE,
}
