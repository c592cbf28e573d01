package norterex;

/**
 * GMDOC LogGraphView.
 */
public class LogGraphView {
}
