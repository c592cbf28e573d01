package norterex;

/**
 * How the refs within a ref group are sorted.
 */
public enum GroupSort {
	AS_IS
}
