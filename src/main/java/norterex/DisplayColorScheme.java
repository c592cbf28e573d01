package norterex;

/**
 * A display color scheme.
 */
public interface DisplayColorScheme {
}
