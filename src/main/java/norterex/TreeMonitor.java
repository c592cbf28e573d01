package norterex;

/**
 * Batches changes to a tree: between beginUpdate and endUpdate the tree does not redraw, and
 * endUpdate applies the collected changes at once. Calls nest.
 */
public interface TreeMonitor {

	void beginUpdate();

	void endUpdate();
}
