/*
 * Builds the "move to group" menu items and applies a chosen move. buildItems produces one
 * GroupRowItem per group sorted by name, then a "No Group" item, a separator and a "New Group"
 * action. assignToGroup, called by those items and by CreateGroupCallback, reparents the selection
 * and saves.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class GroupTreeBuilder {
    @NotNull
    public static List buildItems(RepositoryStateTracker selection, ClientContext repositories, DialogParent window) {
        // With no repositories selected, the menu is empty even if groups are selected.
        if (selection.getState().getRevisionCount() == 0) {
            return Collections.emptyList();
        } else {
            // Two non-null groups compare by compareNaturally on their names; any pair involving
            // null falls back to compareNulls.
            List<RepositoryGroup> groups = repositories.getSortedGroups((Comparator<RepositoryGroup>) (o1, o2) -> {
                return o1 != null && o2 != null ? Comparisons.compareNaturally(o1.getName(), o2.getName()) : Comparisons.compareNulls(o1, o2);
            });
            List<Object> items = new ArrayList();
            Iterator iterator = groups.iterator();

            while (iterator.hasNext()) {
                RepositoryGroup group = (RepositoryGroup) iterator.next();
                items.add(new GroupRowItem(group, selection, repositories));
            }

            // This null-target item passes null to assignToGroup for the whole selection.
            items.add(new GroupRowItem((RepositoryGroup) null, selection, repositories));
            // null acts as a separator between the group entries and the "New Group" entry
            items.add((Object) null);
            items.add(new CreateGroupAction(selection, repositories, window));
            return items;
        }
    }

    static void assignToGroup(RepositoryGroup group, RevisionSelection selection, ClientContext repositories) {
        Iterator iterator = selection.getRevisions().iterator();

        while (iterator.hasNext()) {
            Repository node = (Repository) iterator.next();
            // Repositories get the target as their group and selected groups get it as their
            // parent; a null target is passed through unchanged to both.
            repositories.setRepositoryGroup(node, group);
        }

        iterator = selection.getRefs().iterator();

        while (iterator.hasNext()) {
            RepositoryGroup node = (RepositoryGroup) iterator.next();
            repositories.setGroupParent(node, group);
        }

        // Saves once after all changes, not once per item.
        repositories.save();
    }
}
