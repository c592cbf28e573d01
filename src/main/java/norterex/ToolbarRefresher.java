package norterex;

/**
 * Toolbar refresher.
 */
public interface ToolbarRefresher {
}
