package norterex;

/**
 * GMDOC GroupSort.
 */
public enum GroupSort {
	AS_IS
}
