package norterex;

/**
 * Shows the line history of the annotate view.
 */
public class LineHistoryView {
}
