/*
 * Choices of which parents a path history walk follows at each commit.
 */
package norterex;

public enum ParentMode {
	PRIMARY_PARENT_ONLY,
	UNCHANGED_PARENT_ONLY,
	UNCHANGED_AND_PRIMARY_PARENT,
	ALL_PARENTS
}
