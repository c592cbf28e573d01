package norterex;

/**
 * GMDOC GraphRootManager.
 */
public abstract class GraphRootManager {
}
