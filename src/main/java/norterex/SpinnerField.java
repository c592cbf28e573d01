package norterex;

/**
 * Spinner field.
 */
public class SpinnerField {
}
