/*
 * Result of a target search that found nothing: on the event thread it shows an error dialog
 * saying that neither the repository nor any other remote is a fork to target.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NoTargetsResult implements EdtResult {

    final TargetCollector collector;

    NoTargetsResult(TargetCollector collector) {
        this.collector = collector;
    }

    @Override
    public void runInEdt(@NotNull DialogParent dialogParent) {
        Dialogs.showErrorAsync("Create " + collector.prSync.labels.getThird(), "No target repositories found.", "The repository is no "
                + collector.prSync.labels.getFirst() + "-fork and there are no other remotes which are forks of this repository.",
                false, dialogParent);
    }

}
