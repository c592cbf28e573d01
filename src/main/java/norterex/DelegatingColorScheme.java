package norterex;

/**
 * A delegating color scheme.
 */
public abstract class DelegatingColorScheme {
}
