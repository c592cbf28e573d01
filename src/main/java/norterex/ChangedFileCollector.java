/*
 * Gathers into a set owned by the caller the paths that a working-tree status scan reports as
 * missing or untracked. CommitOperation hands this collector to the session's status call and then
 * keeps only the collected paths that it is committing.
 */
package norterex;

import java.util.Set;

class ChangedFileCollector implements StatusListener2 {
    final Set movedFiles;
    final CommitOperation owner;

    ChangedFileCollector(CommitOperation owner, Set movedFiles) {
        this.owner = owner;
        this.movedFiles = movedFiles;
    }

    @Override
    public void onStatusChange(FileStatusEntry entry) {
    }

    @Override
    public void onEntry(StatusEntry2 entry) {
        StatusType status = entry.getWtStatus().getType();
        // A missing entry is recorded by its repository path and an untracked entry by its plain
        // path. Every other status is skipped.
        if (status == StatusType.MISSING) {
            movedFiles.add(entry.getRepositoryPath());
        } else {
            if (status == StatusType.UNTRACKED) {
                movedFiles.add(entry.getPath());
            }
        }
    }
}
