/*
 * Change states an entry can report through TreeEntry3.getStatus.
 */
package norterex;

public enum EntryStatus {
  unchanged,
  added,
  intentToAdd,
  removed,
  modified
}
