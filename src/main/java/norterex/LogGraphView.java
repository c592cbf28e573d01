package norterex;

/**
 * The view of the log panel that shows the commit graph.
 */
public class LogGraphView {
}
