package norterex;

/**
 * The tree ref values.
 */
public enum TreeRef {
	INDEX, REF_TREE
}
