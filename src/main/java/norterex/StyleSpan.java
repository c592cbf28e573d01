package norterex;

/**
 * Style span.
 */
public class StyleSpan {
}
