/*
 * The three conflict states a FileConflictInfo can carry: NONE, MODIFIED or CONFLICTS.
 */
package norterex;

public enum ConflictStatus {
  NONE,
  MODIFIED,
  CONFLICTS;
}
