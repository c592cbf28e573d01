package norterex;

/**
 * What looking up a path or revision found: nothing, a file, a directory, or a complete or
 * partial match.
 */
public enum LookupResult {
	NONE, FILE, DIRECTORY, FOUND, PARTIAL, SLOW
}
