/*
 * The three outcomes a user can pick in the merge dialog.
 */
package norterex;

public enum MergeKind
{
	LOCAL,
	SERVER,
	CLOSE
}
