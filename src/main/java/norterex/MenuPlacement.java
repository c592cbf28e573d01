package norterex;

/**
 * Where a context menu places its items.
 */
public enum MenuPlacement {
	DUMMY
}
