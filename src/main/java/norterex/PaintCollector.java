package norterex;

/**
 * Paint collector.
 */
public class PaintCollector {
}
