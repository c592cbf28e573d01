package norterex;

/**
 * Paint context.
 */
public class PaintContext {
}
