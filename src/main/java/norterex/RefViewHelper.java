/*
 * Operations a branch tree is built with: placing a node under a parent, accepting groups, picking
 * a group from nodes, ordering, initialising with settings and building a context menu filler.
 */
package norterex;

import java.util.Comparator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefViewHelper<T> {
    void apply(@NotNull T parent, @NotNull GraphNode3 node, @NotNull SortOrder sortOrder, @NotNull Set<GraphNode3> refs);

    boolean accepts(@NotNull GroupItem group);

    @Nullable
    GroupItem findRef(@NotNull Set<GraphNode3> refs);

    @Nullable
    Comparator comparator();

    void init(@NotNull Settings settings, @NotNull EventBus keys, @NotNull ObjectBiConsumer object2Consumer);

    @Nullable
    MenuFiller createView(@NotNull ActionLookup creator);
}
