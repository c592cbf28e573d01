package norterex;

/**
 * GMDOC LineKind.
 */
public enum LineKind {
	added, modified, removed
}
