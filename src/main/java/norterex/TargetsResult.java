/*
 * Carries a finished target search to the event thread. runInEdt hands the targets, source
 * identity and server selection to addItems. With them goes a TargetsListener bound to this result
 * and the dialog parent, through which a later choice reaches CreateOperation with the stored push
 * decision.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class TargetsResult implements EdtResult {

    final Set targets;
    final RepositoryIdentity identity;
    final ServerSelection selection;
    final BlockSplit side;
    final TargetCollector collector;

    TargetsResult(TargetCollector collector, Set targets, RepositoryIdentity identity, ServerSelection selection, BlockSplit side) {
        this.collector = collector;
        this.targets = targets;
        this.identity = identity;
        this.selection = selection;
        this.side = side;
    }

    @Override
    public void runInEdt(@NotNull DialogParent parent) {
        // The excluded branch is passed on to addItems together with the targets.
        collector.prSync.addItems(targets, collector.excluded, identity, selection, parent, new TargetsListener(this, parent));
    }

}
