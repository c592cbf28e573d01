package norterex;

/**
 * A color scheme.
 */
public interface ColorScheme4 {
}
