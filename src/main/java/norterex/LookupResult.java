package norterex;

/**
 * What a path is in a changeset, as the file kind lookup answers: a file, or a directory
 * (anything that is not a file).
 */
public enum LookupResult {
	FILE, DIRECTORY
}
