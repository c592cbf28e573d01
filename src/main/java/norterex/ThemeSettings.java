package norterex;

/**
 * Settings of the UI theme.
 */
public class ThemeSettings {
}
