/*
 * Context action that collects the visible items of the current selection from the root node and
 * invalidates their refs in the group context.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MoveRepositoriesAction extends ContextAction {
    private final RepositoryContext3 groups;

    public MoveRepositoriesAction(@NotNull RepositoryStateTracker selection, @NotNull RepositoryContext3 groups) {
        super(selection);
        this.groups = groups;
        this.register();
    }

    /**
     * isApplicableTo needs excluded entries or at least one ref in the selection, while
     * computeApplicable needs only a non-empty selection.
     */
    protected boolean isApplicableTo(@NotNull Object o) {
        RepositoryStateTracker selection = (RepositoryStateTracker) o;
        RevisionSelection revisions = selection.getState();
        return revisions.hasExcluded() || revisions.firstRef() != null;
    }

    protected boolean computeApplicable(@NotNull Object o) {
        RepositoryStateTracker selection = (RepositoryStateTracker) o;
        RevisionSelection revisions = selection.getState();
        return revisions.getRevisionCount() + revisions.getRefCount() > 0;
    }

    protected void performOn(@NotNull Object o) {
        RepositoryStateTracker selection = (RepositoryStateTracker) o;
        Set visible = selection.getState().collectVisible(this.groups.getRootNode());
        // invalidateRefs is skipped when nothing in the selection is visible.
        if (!visible.isEmpty()) {
            this.groups.invalidateRefs(visible);
        }

    }
}
