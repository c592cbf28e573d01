/*
 * Summary of the current selection: an optional single item, its child items, a count, and tests
 * of whether all or any of a set of paths are covered.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SelectionState{

	@Nullable
	RepoItem getItem();

	@NotNull
	List getChildItems();

	boolean isSingle();

	int getCount();

	boolean hasAllPaths(final Set p0);

	boolean hasAnyPath(final Set p0);
}
