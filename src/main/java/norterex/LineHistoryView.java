package norterex;

/**
 * GMDOC LineHistoryView.
 */
public class LineHistoryView {
}
