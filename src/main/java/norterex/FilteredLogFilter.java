/*
 * List selection action whose filterItems keeps only the items that a SetSelectionFilter accepts.
 * Each item's key, file status type and detail are matched against three fixed sets built once in
 * the static block: added, conflicted, modified and removed index statuses; removed, conflict,
 * modified and added file statuses; and the submodule mismatch status.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class FilteredLogFilter extends ListSelectionAction {
    private static final Set hiddenRefTypes;
    private static final Set visibleRefTypes;
    private static final Set defaultRefTypes;

    public FilteredLogFilter(@NotNull StashViewModel request, @NotNull RepositoryTreeTable table) {
        super(request, table);
        if (request == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (table == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
    }

    protected List filterItems(List items) {
        ArrayList filtered = new ArrayList();
        // A new filter is built on each call with both boolean options false. The result is a new
        // list in input order, and the input list is left as it was.
        SetSelectionFilter filter = new SetSelectionFilter(hiddenRefTypes, visibleRefTypes, defaultRefTypes, false, false);

        // Every item must be a ProjectFlagged, or the cast throws.
        for (ProjectFlagged item : (List<ProjectFlagged>) items) {
            if (filter.matches(item.getKey(), item.getFileStatusType(), item.getDetail())) {
                filtered.add(item);
            }
        }

        return filtered;
    }

    static {
        hiddenRefTypes = IndexStatusType.setOf(IndexStatusType.ADDED, IndexStatusType.CONFLICTED, IndexStatusType.MODIFIED, IndexStatusType.REMOVED);
        visibleRefTypes = FileStatusType.setOf(FileStatusType.REMOVED, FileStatusType.CONFLICT, FileStatusType.MODIFIED, FileStatusType.ADDED);
        defaultRefTypes = SubmoduleStatusType.setOf(new SubmoduleStatusType[]{SubmoduleStatusType.MISMATCH});
    }
}
