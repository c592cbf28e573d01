package norterex;

/**
 * GMDOC GroupOrder.
 */
public enum GroupOrder {
	AS_IS
}
