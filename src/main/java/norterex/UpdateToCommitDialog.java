package norterex;

/**
 * Update to commit dialog.
 */
public class UpdateToCommitDialog {
}
