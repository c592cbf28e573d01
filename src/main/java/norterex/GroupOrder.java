package norterex;

/**
 * The order in which the items of a group are shown.
 */
public enum GroupOrder {
	AS_IS
}
