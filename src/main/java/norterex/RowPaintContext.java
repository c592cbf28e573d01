package norterex;

/**
 * Row paint context.
 */
public class RowPaintContext {
}
