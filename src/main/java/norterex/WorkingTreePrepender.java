package norterex;

import java.util.List;

/**
 * An object which can prepend a working tree to a list of commits.
 */
public interface WorkingTreePrepender {
	/**
	 * Returns whether a working tree entry was added to the list.
	 */
	boolean prependWorkingTree(List list, HistoryUpdater historyUpdater);

	public static final WorkingTreePrepender DUMMY = (l, u) -> false;
}
