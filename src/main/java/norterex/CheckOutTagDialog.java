package norterex;

/**
 * The check out tag dialog.
 */
public interface CheckOutTagDialog {
}
