/*
 * Fills the menu for selected commit nodes with a fixed sequence of item groups split by
 * addSeparator. update is final, so subclasses change the menu only through two hooks.
 * addSpecificItems is inserted after the reveal group, and addTrailingItems is appended at the
 * end. The two constructor flags decide whether branch and tag creation open the menu and whether
 * log appears before the rename items. The selection list is passed to both hooks untouched and
 * may be null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu builder for commit 'nodes'.
 */
public abstract class CommitMenuBuilder2 extends ListUpdater {

    /**
     * Set from isAggregate; when true, branch add and tag add come first in the menu.
     */
    private final boolean showSpecial;
    /**
     * Set from isAdvanced; when true, the log item is added just before the branch and stash
     * rename items.
     */
    private final boolean showExtended;


    /**
     * Called after the reveal group and before checkout, with the same possibly null selection
     * that update received.
     */
    protected abstract void addSpecificItems(@Nullable List objs, @NotNull MenuAccessor menu);
    /**
     * Called last, after the final separator, so whatever it adds ends the menu.
     */
    protected abstract void addTrailingItems(@Nullable List objs, @NotNull MenuAccessor menu);

    protected CommitMenuBuilder2(boolean isAggregate, boolean isAdvanced) {
        showSpecial = isAggregate;
        showExtended = isAdvanced;
    }

    @Override
    public final void update(@Nullable List objs, @NotNull MenuAccessor menu) {
        if (showSpecial) {
            menu.addItem(ActionIds.branchAdd);
            menu.addItem(ActionIds.branchAddTag);
        }

        menu.addItem(ActionIds.flowFeatureStart);
        menu.addItem(ActionIds.flowHotfixStart);
        menu.addItem(ActionIds.stashApply);
        // Each addSeparator ends a group, so keep the calls where they are when moving items.
        menu.addSeparator();

        menu.addItem(ActionIds.revealCommit);
        menu.addItem(ActionIds.revealCommitWithHead);
        menu.addItem(ActionIds.revealCommitExtend);
        menu.addSeparator();

        // Subclass items sit between the reveal group and checkout, and each side is closed by a
        // separator.
        addSpecificItems(objs, menu);
        menu.addSeparator();

        menu.addItem(ActionIds.checkout);
        menu.addSeparator();

        menu.addItem(ActionIds.flowIntegrateDevelop);
        menu.addItem(ActionIds.flowFeatureFinish);
        menu.addItem(ActionIds.flowHotfixFinish);
        menu.addItem(ActionIds.flowReleaseFinish);
        menu.addItem(ActionIds.merge);
        menu.addItem(ActionIds.rebaseHeadTo);
        menu.addSeparator();

        menu.addItem(ActionIds.push);
        menu.addItem(ActionIds.pushTo);
        menu.addItem(ActionIds.pushToGerrit);
        menu.addItem(ActionIds.reviewPullRequestCreate);
        menu.addSeparator();

        // Log is the only item in this group that depends on a flag; the rename items are always
        // requested.
        if (showExtended) {
            menu.addItem(ActionIds.log);
        }
        menu.addItem(ActionIds.branchRename);
        menu.addItem(ActionIds.stashRename);
        menu.addSeparator();

        menu.addItem(ActionIds.reset);
        menu.addItem(ActionIds.branchClose);
        menu.addItem(ActionIds.branchDelete);
        menu.addSeparator();

        menu.addItem(ActionIds.branchSetTracking);
        menu.addItem(ActionIds.branchResetTracking);
        menu.addItem(ActionIds.fetch);
        menu.addItem(ActionIds.remoteFetchMore);
        menu.addItem(ActionIds.remoteRename);
        menu.addSeparator();

        menu.addItem(ActionIds.remoteDelete);
        menu.addItem(ActionIds.stashDrop);
        menu.addSeparator();

        menu.addItem(ActionIds.copyCommitId);
        menu.addSeparator();

        menu.addItem(ActionIds.setDepth);
        menu.addItem(ActionIds.remoteProperties);
        menu.addSeparator();

        addTrailingItems(objs, menu);
    }
}
