/*
 * Enumerates three log tree kinds, COMMIT, INDEX and WT, in that ordinal order.
 */
package norterex;

public enum LogTreeKind {
	COMMIT,
	INDEX,
	WT
}
