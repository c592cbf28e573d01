package norterex;

/**
 * A color scheme.
 */
public interface ColorScheme2 extends DiffColors {
}
