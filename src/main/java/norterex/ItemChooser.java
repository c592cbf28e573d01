package norterex;

/**
 * Lets the user choose one item from a list in a dialog.
 */
public class ItemChooser {
}
