package norterex;

/**
 * A font size editor.
 */
public class FontSizeEditor {
}
