/*
 * Context action that asks for a group name and, once the user confirms, creates a new group under
 * the group that the whole selection shares. performOn first reads the tracker's current state and
 * works out that shared group. It then hands the group and the dialog to an AddGroupCallback,
 * which creates the group after confirmation.
 */
package norterex;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddGroupAction extends ContextAction<RepositoryStateTracker> {
    final RepositoryContext3 groups;
    private final DialogParent parentWindow;

    public AddGroupAction(@NotNull RepositoryStateTracker selection, @NotNull RepositoryContext3 groups,
            @NotNull DialogParent window) {
        super(selection);
        this.groups = groups;
        this.parentWindow = window;
        register();
    }

    protected boolean isApplicableTo(@NotNull RepositoryStateTracker selection) {
        // Offered for every selection, including an empty one; in that case findCommonGroup yields
        // null.
        return true;
    }

    protected void performOn(@NotNull RepositoryStateTracker selection) {
        RepositoryGroup group = this.findCommonGroup(selection.getState());
        GroupNameDialog dialog = new GroupNameDialog(this.groups.getRootNode(), this.parentWindow);
        dialog.show(new AddGroupCallback(this, dialog, group));
    }

    // Returns the group shared by all selected repositories and groups, or null if they differ.
    @Nullable
    private RepositoryGroup findCommonGroup(RevisionSelection selection) {
        ClientContext repositories = this.groups.getRootNode();
        RepositoryGroup group = null;
        // Despite its name, this flag turns true once the first item has been seen; until then the
        // first group found is adopted instead of compared.
        boolean first = false;
        Iterator iterator = selection.getRevisions().iterator();

        RepositoryGroup g;
        while(iterator.hasNext()) {
            Repository repo = (Repository)iterator.next();
            g = repositories.getParentGroup(repo);
            if (!first) {
                first = true;
                group = g;
            } else if (g != group) {
                return null;
            }
        }

        iterator = selection.getRefs().iterator();

        while(iterator.hasNext()) {
            // Selected groups are compared as themselves, not through getParentGroup, so selecting
            // only group A gives A as the result.
            g = (RepositoryGroup)iterator.next();
            if (!first) {
                first = true;
                group = g;
            } else if (g != group) {
                return null;
            }
        }

        // An empty selection also ends here with null.
        return group;
    }
}
