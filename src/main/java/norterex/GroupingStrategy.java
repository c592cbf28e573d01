package norterex;

import java.util.Comparator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides how the refs of a ref tree are grouped: which groups there are, which ref goes into
 * which group and in which order the groups are shown.
 */
public interface GroupingStrategy {

	/**
	 * Orders the groups of the tree.
	 */
	@NotNull
	Comparator getComparator();

	/**
	 * Checks the settings the grouping depends on; {@code closedHeadsHiddenCallback} is told when
	 * hidden closed heads are found.
	 */
	void checkNodes(@NotNull Settings settings, @NotNull EventBus eventBus, @NotNull ObjectBiConsumer closedHeadsHiddenCallback);

	/**
	 * The menu items the grouping adds to the ref tree's menu; null for none.
	 */
	@Nullable
	MenuFiller findNodeFor(@NotNull ActionLookup actionLookup);

	/**
	 * The group that new refs of the selection go into.
	 */
	GroupItem findGroup(@NotNull Set selection);

	boolean isGroup(@NotNull GroupItem group);

	/**
	 * Fills {@code target} with the groups and refs of the snapshot, sorted by
	 * {@code groupSort} unless a group has its own order, and adds the ref nodes to
	 * {@code result}.
	 */
	void populate(@NotNull Object refSnapshot, @NotNull GraphNode3 target, @NotNull SortOrder groupSort, @NotNull Set result);
}
