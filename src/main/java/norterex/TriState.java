package norterex;

/**
 * The tri state values.
 */
public enum TriState {
	AUTO, FALSE, TRUE
}
