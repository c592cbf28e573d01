/*
 * Names which side of a merge conflict a checkout takes: ours or theirs.
 */
package norterex;

public enum ConflictSide {
    ours,
    theirs
}
