package norterex;

/**
 * The commit list dialog.
 */
public interface CommitListDialog {
}
