package norterex;

/**
 * A color scheme.
 */
public class ColorScheme {
}
