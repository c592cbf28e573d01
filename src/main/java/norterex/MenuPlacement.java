package norterex;

/**
 * GMDOC MenuPlacement.
 */
public enum MenuPlacement {
	DUMMY
}
