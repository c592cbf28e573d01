/*
 * Lists the content options a user can pick when resolving conflicted files.
 */
package norterex;

enum ConflictResolveChoice {
	ASIS, OURS, THEIRS, CONFLICT_SOLVER
}
