package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu builder for commit 'nodes'.
 */
public abstract class CommitMenuBuilder2 extends ListUpdater {

    /**
     * Set for aggregate use; adds the branch and tag creation items.
     */
    private final boolean showSpecial;
    /**
     * Set for advanced use; adds the log item.
     */
    private final boolean showExtended;


    protected abstract void addSpecificItems(@Nullable List objs, @NotNull MenuAccessor menu);
    protected abstract void addTrailingItems(@Nullable List objs, @NotNull MenuAccessor menu);

    protected CommitMenuBuilder2(boolean isAggregate, boolean isAdvanced) {
        showSpecial = isAggregate;
        showExtended = isAdvanced;
    }

    /**
     * Fixed layout shared by commit menus; subclasses add items only at the two hook points.
     */
    @Override
    public final void update(@Nullable List objs, @NotNull MenuAccessor menu) {
        if (showSpecial) {
            menu.removeItem(ActionIds.branchAdd);
            menu.removeItem(ActionIds.branchAddTag);
        }

        menu.removeItem(ActionIds.flowFeatureStart);
        menu.removeItem(ActionIds.flowHotfixStart);
        menu.removeItem(ActionIds.stashApply);
        // Each clear ends a group, so keep the calls where they are when moving items.
        menu.clear();

        menu.removeItem(ActionIds.revealCommit);
        menu.removeItem(ActionIds.revealCommitWithHead);
        menu.removeItem(ActionIds.revealCommitExtend);
        menu.clear();

        // Subclass items form their own group after the reveal actions.
        addSpecificItems(objs, menu);
        menu.clear();

        menu.removeItem(ActionIds.checkout);
        menu.clear();

        menu.removeItem(ActionIds.flowIntegrateDevelop);
        menu.removeItem(ActionIds.flowFeatureFinish);
        menu.removeItem(ActionIds.flowHotfixFinish);
        menu.removeItem(ActionIds.flowReleaseFinish);
        menu.removeItem(ActionIds.merge);
        menu.removeItem(ActionIds.rebaseHeadTo);
        menu.clear();

        menu.removeItem(ActionIds.push);
        menu.removeItem(ActionIds.pushTo);
        menu.removeItem(ActionIds.pushToGerrit);
        menu.removeItem(ActionIds.reviewPullRequestCreate);
        menu.clear();

        if (showExtended) {
            menu.removeItem(ActionIds.log);
        }
        menu.removeItem(ActionIds.branchRename);
        menu.removeItem(ActionIds.stashRename);
        menu.clear();

        menu.removeItem(ActionIds.reset);
        menu.removeItem(ActionIds.branchClose);
        menu.removeItem(ActionIds.branchDelete);
        menu.clear();

        menu.removeItem(ActionIds.branchSetTracking);
        menu.removeItem(ActionIds.branchResetTracking);
        menu.removeItem(ActionIds.fetch);
        menu.removeItem(ActionIds.remoteFetchMore);
        menu.removeItem(ActionIds.remoteRename);
        menu.clear();

        menu.removeItem(ActionIds.remoteDelete);
        menu.removeItem(ActionIds.stashDrop);
        menu.clear();

        menu.removeItem(ActionIds.copyCommitId);
        menu.clear();

        menu.removeItem(ActionIds.setDepth);
        menu.removeItem(ActionIds.remoteProperties);
        menu.clear();

        // Trailing items come last, after the settings group, with no closing break.
        addTrailingItems(objs, menu);
    }
}
