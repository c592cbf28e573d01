package norterex;

/**
 * Paint span.
 */
public class PaintSpan {
}
