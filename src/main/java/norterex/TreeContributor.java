package norterex;

import java.util.Comparator;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds one section of the branches tree and its context menu from the commit data.
 */
public interface TreeContributor {

	void populate(@NotNull CommitData data, @NotNull GraphNode3 root, @NotNull SortOrder order, @NotNull Set<GraphNode3> out);

	boolean isLocalBranches(@NotNull GroupItem groupItem);

	GroupItem getRootNode(@NotNull Set<GraphNode3> allNodes);

	@Nullable
	Comparator getComparator();

	void configure(@NotNull Settings settings, @NotNull EventBus eventBus, @NotNull ObjectBiConsumer bind);

	MenuFiller createRenderer(@NotNull ActionLookup lookup);
}

