package norterex;

/**
 * A cell paint context.
 */
public interface CellPaintContext {
}
