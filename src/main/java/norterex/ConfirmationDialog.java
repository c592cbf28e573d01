package norterex;

/**
 * The confirmation dialog.
 */
public class ConfirmationDialog {
}
