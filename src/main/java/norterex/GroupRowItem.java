package norterex;

import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu entry that moves the selected repositories and groups into one target group, or passes a
 * null target for "No Group". The constructor builds the label once. The generic isApplicableTo
 * and performOn cast their context and delegate to canRunOn and runOn.
 */
class GroupRowItem extends ContextAction {
    private final RepositoryGroup group;
    private final ClientContext repositoryModel;

    public GroupRowItem(@Nullable RepositoryGroup grp, @NotNull RepositoryStateTracker selection,
            @NotNull ClientContext repositoryModel) {
        super(selection);
        this.group = grp;
        this.repositoryModel = repositoryModel;
        StringBuilder name = new StringBuilder();
        if (grp != null) {
            // The size of this list sets the indent; for example, two entries give four leading
            // spaces.
            List<RepositoryGroup> groups = repositoryModel.getAncestors(grp);

            // indent the label once per entry of the group's hierarchy list
            for (int i = 0; i < groups.size(); ++i) {
                name.append("  ");
            }

            name.append("Group '");
            name.append(grp.getName());
            name.append("'");
        } else {
            name.append("No Group");
        }

        this.setName(name.toString());
        this.register();
    }

    /**
     * Applicable when at least one selected item is not already in the target group; a selection
     * lying wholly inside it disables the entry.
     */
    protected boolean canRunOn(@NotNull RepositoryStateTracker selection) {
        RevisionSelection versions = selection.getState();
        boolean apply = false;
        Iterator iterator = versions.getRevisions().iterator();

        // The break leaves only this loop; refs are still scanned but cannot turn a true result
        // back to false.
        while(iterator.hasNext()) {
            Repository repository = (Repository)iterator.next();
            if (this.repositoryModel.getParentGroup(repository) != this.group) {
                apply = true;
                break;
            }
        }

        iterator = versions.getRefs().iterator();

        while(iterator.hasNext()) {
            RepositoryGroup refGroup = (RepositoryGroup)iterator.next();
            if (this.repositoryModel.getParentGroup(refGroup) != this.group) {
                apply = true;
                break;
            }
        }

        return apply;
    }

    protected void runOn(@NotNull RepositoryStateTracker selection) {
        // Reassignment and saving happen in GroupTreeBuilder.assignToGroup.
        GroupTreeBuilder.assignToGroup(this.group, selection.getState(), this.repositoryModel);
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object context) {
        // The cast throws ClassCastException if the context is not a RepositoryStateTracker.
        return canRunOn((RepositoryStateTracker) context);
    }

    @Override
    protected void performOn(@NotNull Object context) {
        runOn((RepositoryStateTracker) context);
    }
}
