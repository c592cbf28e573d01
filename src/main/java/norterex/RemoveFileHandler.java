/*
 * Scans the files under a changeset with the given filter and tracking settings, then passes the
 * scan result to the owning command's removeFiles so it can show the removal page.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemoveFileHandler extends ScanFilesTask {
    final RemoveFilesCommand owner;

    RemoveFileHandler(RemoveFilesCommand command, FileStatusFilter filter, Changeset changeset, TrackingSettings trackingSettings) {
        super(filter, changeset, trackingSettings);
        this.owner = command;
    }

    @Override
    protected void handleResult(@NotNull StatusResult2 result, DialogParent dialogParent) {
        this.owner.removeFiles(result);
    }
}
