package norterex;

/**
 * How a line of an annotated file changed in a commit.
 */
public enum LineKind implements Marker {
	added, modified, removed
}
