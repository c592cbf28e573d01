package norterex;

/**
 * GMDOC MatchMode.
 */
public enum MatchMode {
	EXACT, IGNORE_CASE, SMART_CASE
}
