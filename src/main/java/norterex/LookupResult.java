package norterex;

/**
 * GMDOC LookupResult.
 */
public enum LookupResult {
	NONE, FILE, DIRECTORY, FOUND, PARTIAL, SLOW
}
