package norterex;

/**
 * A color scheme settings.
 */
public class ColorSchemeSettings {
}
