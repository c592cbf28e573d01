/*
 * Background step that runs before the commit dialog. It decides whether amending the HEAD
 * changeset is possible and returns a CommitDialogOpener carrying the HEAD log entry and, when
 * amending is not possible, the reason. That reason becomes the Amend hint in CommitDialog and
 * disables the checkbox.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitStatusProvider extends AbstractCommand2 {
    final HgRepositoryNode changeset;
    final EntryList file;
    final boolean enabled;
    final ConflictResolver2 owner;

    CommitStatusProvider(ConflictResolver2 owner, HgRepositoryNode changeset, EntryList file, boolean enabled) {
        super();
        this.owner = owner;
        this.changeset = changeset;
        this.file = file;
        this.enabled = enabled;
    }

    @Override
    protected EdtResult execute(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken) {
        if (monitor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else if (cancelToken == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        } else {
            LogEntry logEntry = changeset.getHeadInfo();
            String s;
            // The checks run in order and the first failure wins. HEAD must be among the branch
            // names, the repository must not be merging, a HEAD entry must exist and it must have
            // no second parent. A null s leaves Amend enabled.
            if (!changeset.getBranchNames().contains(changeset.getHeadCommit())) {
                s = "not applicable for changesets with children";
            } else if (changeset.getKind() == HgRepositoryState.MERGING) {
                s = "not applicable while in merging state";
            } else if (logEntry == null) {
                s = "not applicable for initial commit";
            } else if (logEntry.getParent2() != null) {
                s = "not applicable for merge changesets";
            } else {
                s = null;
            }

            return new CommitDialogOpener(this, logEntry, s);
        }
    }
}
