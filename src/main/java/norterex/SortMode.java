package norterex;

/**
 * The sort mode values.
 */
public enum SortMode {
	ON
}
