package norterex;

/**
 * GMDOC LineTextView.
 */
public class LineTextView {
}
