/*
 * Enumerates three change kinds, in declaration order: similarity, in-place and creation.
 */
package norterex;

enum ChangeKind3 {
	SIMILARITY,
	IN_PLACE,
	CREATION
}
