package norterex;

/**
 * GMDOC Layout2.
 */
public enum Layout2 {
	DEFAULT, ALL, LEFT, RIGHT, LEFT_RIGHT_ABOVE
}
