package norterex;

/**
 * A text view that is organised in lines, with a gutter beside it.
 */
public class LineTextView {
}
