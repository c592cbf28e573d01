/*
 * Narrows the items of a list selection action to those whose status is anything but unchanged,
 * keeping their input order.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ChangedItemsFilter extends ListSelectionAction
{
    public ChangedItemsFilter(@NotNull HgRepositorySelection selection, @NotNull RepositoryTreeTable table) {
        super(selection, table);
    }

    /**
     * Every element must be a FileChange, or the cast throws ClassCastException. The input list is
     * only iterated, never changed, and an empty input gives an empty result.
     */
    @Override
    protected List filterItems(List items) {
        ArrayList filtered = new ArrayList();
        Iterator iterator = items.iterator();

        while(iterator.hasNext()) {
            FileChange item = (FileChange)iterator.next();
            if(item.getStatusType() != StatusType.UNCHANGED) {
                filtered.add(item);
            }
        }

        return filtered;
    }
}
