package norterex;

/**
 * Asks a text view to highlight some ranges, e.g. the TODO markers of a commit message.
 */
public class HighlightRequest {
}
