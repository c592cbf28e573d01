package norterex;

/**
 * Told when the selection of a repository tree changes.
 */
public interface TreeSelectionCallback {

	void selectionChanged();
}
