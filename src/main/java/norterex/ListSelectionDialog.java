package norterex;

/**
 * Lets the user choose items from a list.
 */
public class ListSelectionDialog {
}
