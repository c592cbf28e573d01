package norterex;

/**
 * Tells whether the system shows a dark theme.
 */
public class DisplayThemeDetector {
}
