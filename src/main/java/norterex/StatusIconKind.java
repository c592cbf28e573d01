package norterex;

/**
 * The status icon kind values.
 */
public enum StatusIconKind {
	ADDED, CLEAN, CONFLICT, COPIED, IGNORED, MERGED, MISSING, MODIFIED, REMOVED, RENAMED, UNCHANGED, UNTRACKED
}
