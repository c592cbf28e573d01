package norterex;

/**
 * The view icon values.
 */
public enum ViewIcon {
	BUSY, IDLE
}
