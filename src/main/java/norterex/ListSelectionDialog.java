package norterex;

/**
 * GMDOC ListSelectionDialog.
 */
public class ListSelectionDialog {
}
