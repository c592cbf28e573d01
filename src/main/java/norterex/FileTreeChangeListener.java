package norterex;

/**
 * Told when a scan changed the nodes of a repository's file tree, so the views can update.
 */
public interface FileTreeChangeListener {

	void fireTreeChanged();
}
