/*
 * Scan callback that appends the path of each entry whose working-tree status is untracked to the
 * list supplied by StashSaveAction, and ignores all other entries.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class UntrackedCollector extends CancelAwareCallbacks {
    final List files;
    final StashSaveAction owner;

    UntrackedCollector(StashSaveAction owner, CancelToken cancelToken, List files) {
        super(cancelToken);
        this.owner = owner;
        this.files = files;
    }

    @Override
    public void onEntry(@NotNull ChangedFile file) {
        if (file.getWorkingTreeStatus().getType() == FileStatusType.UNTRACKED) {
            files.add(file.getPath());
        }
    }
}
