package norterex;

/**
 * GMDOC GraphRenderer.
 */
public class GraphRenderer {
}
