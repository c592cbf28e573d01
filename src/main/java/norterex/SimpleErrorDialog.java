package norterex;

/**
 * Simple error dialog.
 */
public class SimpleErrorDialog {
}
