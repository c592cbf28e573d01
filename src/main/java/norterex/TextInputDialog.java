package norterex;

/**
 * Text input dialog.
 */
public class TextInputDialog {
}
