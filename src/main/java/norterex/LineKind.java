package norterex;

/**
 * GMDOC LineKind.
 */
public enum LineKind implements Marker {
	added, modified, removed
}
