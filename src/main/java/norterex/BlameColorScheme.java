package norterex;

/**
 * A blame color scheme, as used by BlameViewPanel.
 */
public class BlameColorScheme {
}
