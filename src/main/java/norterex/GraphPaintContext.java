package norterex;

/**
 * GMDOC GraphPaintContext.
 */
public class GraphPaintContext {
}
